/*
 * One page of SMS messages: an offset, a total and the message array, plus mailbox name constants.
 * toString joins each message's sender and content and returns an empty string when no array has
 * been set.
 */
package com.qihoo.mifi.model.sms;

public class SmsBean {
	
	/** 收件箱*/
	public static final String SMS_MAILBOX_INBOX = "inbox";
	
	/** 发件箱*/
	public static final String SMS_MAILBOX_SENTBOX = "sentbox";
	
	/** 草稿箱*/
	public static final String SMS_MAILBOX_DRAFTBOX = "draftbox";
	
	/** 待发信箱*/
	public static final String SMS_MAILBOX_OUTBOX = "outbox";


	private int offset;
	private int total;
	private MessageBean[] messages;

	public int getOffset() {
		return offset;
	}

	public int getTotal() {
		return total;
	}

	public MessageBean[] getMessages() {
		return messages;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setMessages(MessageBean[] messages) {
		this.messages = messages;
	}
	
	@Override
	public String toString() {
		String str = "";
		if (messages == null) {
			return str;
		}
		for (MessageBean messageBean : messages) {
			// Sender and content are joined by a single space, with no separator between
			// successive messages.
			str += messageBean.getFrom() + " " + messageBean.getContent();
		}
		return str;
	}

}
