/*
 * Serializable record of one quick switch: its id, display name, grid position and a status flag.
 */
package com.baidu.locker.faster;

import java.io.Serializable;

public final class SwitchItem implements Serializable{

	private static final long serialVersionUID = -6465237897027410019L;

	/*
	 * 表中ID
	 */
	public Integer id;
	
	/*
	 * 名称
	 */
	public String name;
	
	/*
	 * 顺序
	 */
	public int postion;
	
	/*
	 * 状态
	 */
	public int status;
	
}
