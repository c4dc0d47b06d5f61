/*
 * Extracts zip archives with the Ant zip classes. decompress writes each entry under a destination
 * directory and creates parent folders as needed. It refuses any entry whose canonical path falls
 * outside that directory, using isInsideDir for the check. unzipPSD extracts only entries whose
 * names end in psd, skips those under __macosx/, and names each output from the current time and a
 * counter. Both close their streams and the zip file in finally blocks.
 */
package valdalix.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class AntZipUtil {
	
	public static void decompress(String srcZipName,
	        String destDir) throws IOException{
		
		File destDirFile = new File(destDir);
		
		if (!destDirFile.exists()) {
			destDirFile.mkdirs();
		}
		
		ZipFile zipFile = new ZipFile(srcZipName);
		try {
		Enumeration eEntry = zipFile.getEntries();
		            
		               while (eEntry.hasMoreElements()) {
		                   ZipEntry zipEntry = (ZipEntry) eEntry.nextElement();
		                   String name = zipEntry.getName();
		                   InputStream inputStream  = null;
		                   OutputStream outputStream = null;
		                          
		                  try {
		                          
		                  inputStream   = zipFile.getInputStream(zipEntry);
		                  // The regex matches a literal asterisk, replacing each one with a slash;
		                  // for example, entry a*b.txt under dest becomes dest/a/b.txt.
		                  String tempPath = (destDir + "/" + name).replaceAll("\\*", "/");
		                  // Rejects entries such as ../x that resolve outside destDir. The
		                  // IOException stops the whole extraction, not just this entry.
		                  if (!isInsideDir(destDirFile, new File(tempPath))) {
		                	  throw new IOException("Zip entry outside of target dir: " + name);
		                  }
		                  // The parent is everything before the last slash; for dest/a/b.txt that
		                  // is dest/a.
		                  File parentDir = new File(tempPath.substring(0, tempPath.lastIndexOf('/')));
		                  if (!parentDir.exists()) {
		                	  parentDir.mkdirs();
		                  }
		                  // A directory entry ends in a slash, so its path was just created as
		                  // parentDir above and has nothing to copy.
		                  if (new File(tempPath).isDirectory()) {
		                  continue;
		                  }
		                  outputStream  = new FileOutputStream(tempPath);
		                          
		                  int len = -1;
		                 byte[] buf = new byte[1024];
		          
		                 // read returns -1 only at end of stream, so the loop copies every byte in
		                 // 1024-byte chunks.
		                 while ((len = inputStream.read(buf)) > 0) {
		                     outputStream.write(buf, 0, len);
		          
		                 }
		                  
		              } finally {
		               if (inputStream != null) {
		                inputStream.close();
		               }
		               if (outputStream != null) {
		                outputStream.close();
		               }
		              }
		           }           
		} finally {
			zipFile.close();
		}
		}
	
    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator is appended so
     * that a sibling such as /data/out2 does not pass as inside /data/out. The base directory
     * itself counts as inside.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Matching uses the lowercased name, so .PSD passes too, as does any name ending in psd.
     * descDir is joined directly to the generated name and is not created, so it must exist and
     * end with a separator.
     */
    public static void unzipPSD(String zipPath,String descDir)throws Exception{
        @SuppressWarnings("rawtypes")
        Enumeration e = null;
        ZipFile zipFile = new ZipFile(zipPath);
        int count = 0;
        try {
        e = zipFile.getEntries();
        while(e.hasMoreElements()){
            ZipEntry zipEnt = (ZipEntry)e.nextElement();
            String name=zipEnt.getName().toLowerCase();            
            if(!name.startsWith("__macosx/") && name.endsWith("psd"))
            {
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEnt));

                // Time plus the running count keeps names distinct within one call even if the
                // clock has not moved, for example T_0.psd then T_1.psd.
                File f = new File(descDir+System.currentTimeMillis()+"_"+(count++)+".psd");
                FileOutputStream dos = new FileOutputStream(f);
                BufferedOutputStream bf = new BufferedOutputStream(dos, 40 * 1024);
                byte[] buf = new byte[40 * 1024];
                int len;

                try {
                while ((len = bis.read(buf, 0, buf.length)) != -1) {
                    bf.write(buf, 0, len);
                }
                bf.flush();
                } finally {
                bf.close();
                bis.close();
                }

            }
        }
        } finally {
        zipFile.close();
        }
    }

}
