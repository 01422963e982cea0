/*
 * Serializable holder for one stored message: id, title, body, start time, end time, force flag
 * and whether an intent row exists. The package constructor takes them in the order MsgService
 * passes them to insertMsg.
 */
package com.calnera.api.msg;

import java.io.Serializable;

public class MsgRecord implements Serializable {

	private static final long serialVersionUID = 3923250039140931967L;

	public String id;

    public String title;

    public String body;

    public String time;

    public String end;

    public String force;

    public Boolean hasIntent;
    
    MsgRecord(String mid, String start, String end, String force, String summ, String det, Boolean intent) {
        super();
        this.id = mid;
        this.title = summ;
        this.body = det;
        this.time = start;
        this.end = end;
        this.force = force;
        this.hasIntent = intent;
    }

	public MsgRecord() {
		super();
	}

}
