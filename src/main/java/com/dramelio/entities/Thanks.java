/*
 * Holds one thank-you sent for an alert. It is read from a web-service JSON object, together with
 * the Member who sent it, which is built from that same object.
 */
package com.dramelio.entities;

import com.dramelio.webservice.MyJSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Thanks {

	private int id_alert;
	private int thanks;
	private String text;
	private Calendar thanks_date;
	private Member member;

	public Thanks(MyJSONObject jsonObject) {
		this.id_alert = jsonObject
				.getInt("id_alert");
		this.thanks = jsonObject
				.getInt("thanks");
		this.text = jsonObject
				.getString("text");

		// Defaults to the current time. If "thanks_date" does not match the yyyy-MM-dd HH:mm:ss
		// pattern, the stack trace is printed and this default stays.
		this.thanks_date = Calendar.getInstance();

		try {
			this.thanks_date
					.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.parse(jsonObject
									.getString("thanks_date")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		this.member = new Member(jsonObject);

	}

	public int getId_alert() {
		return id_alert;
	}

	public void setId_alert(int id_alert) {
		this.id_alert = id_alert;
	}

	public int getThanks() {
		return thanks;
	}

	public void setThanks(int thanks) {
		this.thanks = thanks;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Calendar getThanks_date() {
		return thanks_date;
	}

	public void setThanks_date(Calendar thanks_date) {
		this.thanks_date = thanks_date;
	}

	public Member getMember() {
		return member;
	}

}
