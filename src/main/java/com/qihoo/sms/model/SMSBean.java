package com.qihoo.sms.model;

import com.qihoo.mifi.model.sms.MessageBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class SMSBean implements Serializable {

	private static final long serialVersionUID = -4007651552685573504L;

	private String from;
	private String name;// 发件人名
	private int unReadCount = 0;
	private ArrayList<MessageBean> messageBeans;

	public SMSBean(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public String getName() {
		return name;
	}

	public ArrayList<MessageBean> getMessageBeans() {
		return messageBeans;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
	
	public void addUnReadCount() {
		unReadCount++;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * With checkPos, the message goes before the first one with a strictly later timestamp, so the
	 * list stays ascending and equal timestamps keep arrival order. Timestamps are compared as
	 * strings.
	 */
	public void addMessage(MessageBean messageBean, boolean checkPos) {
		if (messageBeans == null) {
			messageBeans = new ArrayList<MessageBean>();
		}
		if (checkPos) {
			for (int i = 0; i < messageBeans.size(); i++) {
				if (messageBeans.get(i).getTimestamp().compareTo(messageBean.getTimestamp()) > 0) {
					messageBeans.add(i, messageBean);
					return;
				}
			}
			messageBeans.add(messageBean);
		} else {
			messageBeans.add(messageBean);
		}
	}

	/**
	 * Reads the last message, which is the latest only while the list is kept ascending; needs at
	 * least one added message.
	 */
	public String getFormatTime() {
		return messageBeans.get(messageBeans.size() - 1).getTimestamp();
	}

	public String getLastTime() {
		return messageBeans.get(messageBeans.size() - 1).getTimestamp();
	}

	public String getContent() {
		return messageBeans.get(messageBeans.size() - 1).getContent();
	}

	// 倒序 时间晚的在前
	public static class DescOrderComparator implements Comparator<SMSBean> {

		@Override
		public int compare(SMSBean lhs, SMSBean rhs) {

			ArrayList<MessageBean> rhrMsgs = rhs.getMessageBeans();
			ArrayList<MessageBean> lhrMsgs = lhs.getMessageBeans();

			// Comparing rhs to lhs puts the conversation with the later last message first.
			return rhrMsgs.get(rhrMsgs.size() - 1).getTimestamp().compareTo(lhrMsgs.get(lhrMsgs.size() - 1).getTimestamp());
		}

	}
	
	@Override
	public String toString() {
		String string = "";
		if (messageBeans == null) {
			return string;
		}
		for (MessageBean messageBean : messageBeans) {
			string += "______from:" + from + "  "+ messageBean.toString();
		}
		return string;
	}
}
