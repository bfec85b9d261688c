/*
 * Reports why deploying the bundled database failed, as a kind of DatabaseHelperException.
 */
package com.galrevan.android.framework.database;

/**
 * 数据库释放异常类,
 * 由 {@link DatabaseDeployer} 抛出
 */
public class DatabaseDeployerException extends DatabaseHelperException {
	private static final long serialVersionUID = 1L;

	public DatabaseDeployerException(String message){
		super(message);
	}		
}
