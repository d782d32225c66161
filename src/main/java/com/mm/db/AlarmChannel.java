package com.mm.db;

import java.io.Serializable;

/**
 * One row of the "alarmchannel" table: an alarm output of a device.
 */
public class AlarmChannel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id; //表唯一id
	private int did; //设备在数据中的id
	private int num; //报警输出号，从0开始
	private int state; //输出状态
	private String name;

	public AlarmChannel() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
