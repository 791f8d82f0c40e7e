/*
 * Serializable data holder whose constructor starts the three string fields as empty strings
 * rather than null.
 */
package cn.com.cf8.school.bean;

import java.io.Serializable;

public class GGDate implements Serializable{
	public String url;
	public String name;
	public String tourl;
	public int type;
	public String businessid;
	
	public GGDate(){
		url="";
		name="";
		tourl="";
	}
}
