/*
 * Zips a file or directory tree into an archive, and reads an archive stream back into memory as
 * ZipEntity name and byte pairs. zipPath opens the streams and hands the walk to addToZip, which
 * recurses through subdirectories and names each entry relative to one base path. unzipStream
 * first copies the stream to a file named patch_ in the given directory. It then reads every file
 * entry, decoding names as GBK.
 */
package com.brabenor.client.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public final class ZipUtil {
	
	private static final int BUFFER_SIZE = 1024;
	
	private static void extractTestZip() throws Exception {
		List<ZipEntity> entities = unzipStream("e:\\", new FileInputStream("e:/test.zip"));
		String basePath = "e:\\tmp\\";
		for(Iterator<ZipEntity> iterator = entities.iterator(); iterator.hasNext();) {
			ZipEntity entity = iterator.next();
			File file = new File(basePath, entity.getFileName());
			File parentDirectory = new File(file.getParent());
			parentDirectory.mkdirs();
			
			FileOutputStream out = new FileOutputStream(file);
			out.write(entity.getData());
			out.flush();
			out.close();
		}
		
	}
	
	/**
	 * One unpacked archive member: its full entry path and its whole content held in memory.
	 */
	public static final class ZipEntity {
		private String fileName;
		private byte[] data;
		/**
		 * @return the fileName
		 */
		public final String getFileName() {
			return fileName;
		}
		/**
		 * @param fileName the fileName to set
		 */
		public final void setFileName(String fileName) {
			this.fileName = fileName;
		}
		/**
		 * @return the data
		 */
		public final byte[] getData() {
			return data;
		}
		/**
		 * @param data the data to set
		 */
		public final void setData(byte[] data) {
			this.data = data;
		}
		
		@Override
		public final String toString() {
			return new StringBuilder("ZipEntity [fileName=").append(fileName).append("]").toString(); 
		}
	}
	/**
	 * 压缩输入的路径
	 * @param sourcePath
	 * @param zipFilePath
	 * @throws Exception
	 */
	public static void zipPath(String sourcePath, String zipFilePath) throws Exception {
		OutputStream fos = new FileOutputStream(zipFilePath);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        ZipOutputStream zos = new ZipOutputStream(bos);
      
        File file = new File(sourcePath);
        String basePath = null;
        // A directory is its own base, so its contents are named from inside it; a single file
        // uses its parent, so /x/y.txt is stored as y.txt.
        if(file.isDirectory()) {
            basePath = file.getPath();
        }else{
            basePath = file.getParent();
        }
        addToZip(file, basePath, zos);
        // closeEntry ends the last entry; closing zos also closes the streams it wraps, so the
        // later closes have no further effect.
        zos.closeEntry();
        zos.close();
        bos.close();
        fos.close();
	}
	
	
    private static void addToZip(File file, String basePath, ZipOutputStream zos) throws Exception {
        File[] fileList;
        if(file.isDirectory()) {
            fileList = file.listFiles();
        }else{
            fileList = new File[1];
            fileList[0] = file;
        }
        byte[] buffer = new byte[BUFFER_SIZE];  
        for(File f : fileList) {
            if(!f.isDirectory()) {
            	//basePath不加File.separator,那么path的第一个字符如果是\，那么就会有两个\\
                String path = f.getPath().substring(basePath.length()+1);
                FileInputStream fis = new FileInputStream(f);
                BufferedInputStream bis = new BufferedInputStream(fis);
                ZipEntry entry = new ZipEntry(path);
                // putNextEntry also closes the previous entry, so no closeEntry is needed per
                // file.
                zos.putNextEntry(entry); 
                int count;  
                //读取待压缩的文件并写进压缩包里
                while((count = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zos.write(buffer, 0, count);
                }
                IOUtils.closeQuietly(bis);
                IOUtils.closeQuietly(fis);
            } else {
            	//basePath不加File.separator,那么path的第一个字符如果是\，那么就会有两个\\
                String path = f.getPath().substring(basePath.length()+1) + "/";
                ZipEntry entry = new ZipEntry(path);
                zos.putNextEntry(entry);
                addToZip(f, basePath, zos);
            }
        }
    }
	
	
	private static List<ZipEntity> readZipEntries(final String fileName) throws Exception {
		// Entry names are decoded as GBK rather than the ZipFile default of UTF-8.
		ZipFile zipFile = new ZipFile(fileName, Charset.forName("GBK"));
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		List<ZipEntity> zipEntities =  new ArrayList<ZipEntity>();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			// Directory entries are dropped, so callers must rebuild folders from the file names,
			// as extractTestZip does with mkdirs.
			if (!entry.isDirectory()) {
				BufferedInputStream bis = new BufferedInputStream(
						zipFile.getInputStream(entry));

				ZipEntity zipEntity = new ZipEntity();
				zipEntity.setFileName(entry.getName());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Each member is read fully, so memory use grows with the uncompressed size of the
				// archive.
				IOUtils.copy(bis, baos);
				zipEntity.setData(baos.toByteArray());
				IOUtils.closeQuietly(baos);

				IOUtils.closeQuietly(bis);
				zipEntities.add(zipEntity);
			}
		}
		zipFile.close();
		return zipEntities;

	}

	
	public static List<ZipEntity> unzipStream(String outPutPath, InputStream is) throws Exception {
		// Any earlier patch_ file in outPutPath is overwritten, and the copy stays on disk after
		// reading.
		File zipedFile = new File(outPutPath, "patch_");
		FileOutputStream fos = new FileOutputStream(new File(outPutPath,"patch_"));
		IOUtils.copy(is, fos);
		IOUtils.closeQuietly(fos);
		// The caller's stream is closed here.
		IOUtils.closeQuietly(is);

		return readZipEntries(zipedFile.getAbsolutePath());
	}
}
