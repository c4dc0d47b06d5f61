/*
 * A Word that also carries a hash-code string and a key index.
 */
package valdalix.model;

public class ReciteInfoWord extends Word {

	private String HashCode;
	private int KeyIndex;

	public String getHashCode() {
		return HashCode;
	}

	public void setHashCode(String hashCode) {
		HashCode = hashCode;
	}


}
