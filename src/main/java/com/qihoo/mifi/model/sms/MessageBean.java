package com.qihoo.mifi.model.sms;

import com.qihoo.mifi.utils.Base64;

import java.io.Serializable;

/**
 * One message of a mailbox. From /sms/get the content is Base64; the beans SMSManager rebuilds hold
 * the decoded text. The mailbox is set by the app, not read from the reply.
 */
public class MessageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** status of an inbox message: 0 unread, 1 read */
	public static final int STATUS_UNREAD = 0;
	public static final int STATUS_READ = 1;

	private int id;
	private String from;
	private String content;
	private String timestamp;
	private String mailbox;
	private int status = STATUS_READ;

	public MessageBean() {
	}

	public MessageBean(int id, String from, String content, String timestamp, String mailbox, int status) {
		this(id, from, content, timestamp, mailbox);
		this.status = status;
	}

	/** sent and unsent messages count as read */
	public MessageBean(int id, String from, String content, String timestamp, String mailbox) {
		this.id = id;
		this.from = from;
		this.content = content;
		this.timestamp = timestamp;
		this.mailbox = mailbox;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDecodeContent() {
		return Base64.decode_to_string(content);
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getMailbox() {
		return mailbox;
	}

	public void setMailbox(String mailbox) {
		this.mailbox = mailbox;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isReader() {
		return status == STATUS_READ;
	}

	@Override
	public String toString() {
		return "id:" + id + " mailbox:" + mailbox + " time:" + timestamp + " status:" + status + " content:" + content;
	}
}
