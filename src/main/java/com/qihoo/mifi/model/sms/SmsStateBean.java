package com.qihoo.mifi.model.sms;

/**
 * Message totals for each mailbox, plus the unread count for the inbox.
 */
public class SmsStateBean {
	/** 收件箱总条数*/
	public int inbox_total;
	
	/**发件箱总条数*/
	public int sentbox_total;
	
	/** 草稿箱总条数*/
	public int drafsbox_total;
	
	/**待发箱总条数*/
	public int outbox_total;
	
	/** 收件箱未读短信*/
	public int inbox_unread;

}
