/*
 * Copies a database file packaged as a class resource to a writable location once, then returns
 * the path of the copy. The first segment of the save path may be a placeholder, which is replaced
 * by the external storage directory. A target file that already exists is reused as it is.
 */
package com.galrevan.android.framework.database;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *		数据库释放帮助类<br>
 *		用于把工程数据库文件释放到相应的存储目录
 */
public class DatabaseDeployer
{
	public static final String EXTERNAL_STORAGE					= "ExternalStorage";
	public static final String APPLICATION_STORAGE			= "ApplicationStorage";
	
	public static String deploy(String resDBName, String deployPathWithName)	throws DatabaseDeployerException, IOException
	{
		// 取得部署数据库文件名
		File deployFile = new File(deployPathWithName);
		String deployFileName = deployFile.getName();
		
		// 取得部署目录
		String deployPath = deployFile.getParent();
		if(deployPath == null)
		{
			throw new DatabaseDeployerException("save path error, please check settings");
		}
		
		// A parent of "/" splits into no parts and is rejected.
		// "{$ExternalStorage}/myapp/data/app.db" gives the parts {$ExternalStorage}, myapp and
		// data, leaving the remainder "myapp/data".
		String[] parts		=  deployPath.split("/");
		if(parts.length == 0) 
		{
			throw new DatabaseDeployerException("save path can't be root, please check settings");
		}
		
		String deployPathNoPrefix = "";
		if(parts.length > 1)
			deployPathNoPrefix = deployPath.replace(String.format("%s/", parts[0]), "");
		
		// 创建切换到部署目录
		if(parts[0].equals(String.format("{$%s}",DatabaseDeployer.EXTERNAL_STORAGE)))
		{
			// Only the removed state stops the deploy; every other external storage state
			// continues.
			if(Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState()))
			{
			      // can't read or write
				throw new DatabaseDeployerException("SD Card has been remove");
			}
			deployPath = String.format("%s/%s", Environment.getExternalStorageDirectory() , deployPathNoPrefix);
		}
		else
		{
			deployPath = String.format("%s", new File(deployPath));
		}
		File path = new File(deployPath);
		
		// 如果部署目录不存在则创建
		if (!path.exists())
		{
			boolean ret = path.mkdirs();
			if(ret == false)
				throw new DatabaseDeployerException("mkdir fail");
		}
		
		// An existing file is returned without copying, so a changed resource never replaces an
		// earlier deployed copy.
		File file = new File(path, deployFileName);
		
		// 如果已经部署过则返回文件路径
		if(file.exists())
			return file.toString();
		
		// 将数据库文件拷贝到部署日录
		InputStream iStream =	DatabaseDeployer.class.getResourceAsStream(resDBName);
		// getResourceAsStream resolves a name without a leading slash relative to this class's
		// package.
		if(iStream == null)
			throw new DatabaseDeployerException("db file not exists");

		byte[] data = new byte[1024];
		FileOutputStream oStream = new FileOutputStream(file);    
		boolean copied = false;
		try
		{
			for (int cnt = iStream.read(data, 0, data.length); cnt >= 0; cnt = iStream.read(data, 0, data.length))
			{
				oStream.write(data, 0, cnt);
			}
			copied = true;
		}
		finally
		{
			iStream.close();
			oStream.close();
			// 拷贝失败则删除不完整的文件, 下次重新部署
			if(!copied)
				file.delete();
		}
		
		return file.toString();	
	}
}
