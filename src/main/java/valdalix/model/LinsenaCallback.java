/*
 * Callback asking the implementer to download a named cloud file of given size.
 */
package valdalix.model;

public interface LinsenaCallback {
    void downloadCloudFile(String FileName, long FileSize);
}
