/*
 * Polls the device's SMS boxes through Api and turns them into per-number conversations for
 * registered listeners. startSMSListener schedules updateSMS every 3 seconds; smsStateListener
 * compares the reported inbox, sentbox and outbox totals with the cached arrays and fetches each
 * box whose total changed. Every fetch ends in dealMsgState, which, once all refetched boxes of
 * that round have answered, stores the results in mMsgState, rebuilds the conversation list and
 * calls each listener. Deletion methods pause polling and restart it when all their removal
 * responses are in, and setRead forces the next poll to refetch the inbox through mTagUpdateTime.
 */
package com.qihoo.sms;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.model.sms.MessageBean;
import com.qihoo.mifi.model.sms.SmsBean;
import com.qihoo.mifi.model.sms.SmsStateBean;
import com.qihoo.mifi.utils.JSONUtils;
import com.qihoo.mifi.utils.MyLog;
import com.qihoo.sms.model.SMSBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SMSManager {

    public static final String TAG = "SMSManager";

    /**
     * Single shared instance; the context from the first getSMSManager call is kept for all later
     * Api calls.
     */
    private static SMSManager mSMSManager;

	private Timer mTimer = null;

    private List<SMSListener> mSmsListeners;
    
    private List<SMSBean> mAllSmsList;
	
	/**
	 * Last committed box contents plus the inbox fetch time; each poll works on a copy and
	 * dealMsgState writes results back here.
	 */
	private MsgState mMsgState;
	
	/**
	 * Stamped when all markread responses of a setRead call are in; compared with
	 * mMsgState.inboxUpdateTime to force an inbox refetch.
	 */
	private long mTagUpdateTime;
	
	private Context mContext;
	
	public interface SMSListener {
		public void onSMS(int unReaderNum, List<SMSBean> smsList);
    }

    private SMSManager(Context context) {
    	mSmsListeners = new ArrayList<SMSManager.SMSListener>();
    	mContext = context;
    	mMsgState = new MsgState();
    }
    
    /**
     * Creates the instance on first use; later calls return it and ignore their context.
     */
    public static SMSManager getSMSManager(Context context) {
    	if(mSMSManager == null) {
    		mSMSManager = new SMSManager(context);
    	}
    	return mSMSManager;
    }
    
	/**
	 * One poll round: asks for the box totals, which smsStateListener handles.
	 */
	public void updateSMS() {
		MyLog.d(TAG, "updateSMS");
		Api
				.getApi(mContext)
				.smsState()
				.addHttpListener(smsStateListener).execute();
    }
    
    int readCount = 0; 
    public void setRead(SMSBean smsBean) {
		// readCount counts markread responses, successful or not. When it reaches getUnReadCount(),
		// mTagUpdateTime is stamped so the next poll refetches the inbox even though its total is
		// unchanged.
		readCount = 0;

    	ArrayList<MessageBean> messageBeans = smsBean.getMessageBeans();
    	
    	if(messageBeans == null || messageBeans.size() <= 0) {
    		return;
    	}	
    	// Only unread inbox messages get a markread request, so this is the number of responses
    	// the counter waits for.
    	final int size = smsBean.getUnReadCount();
		
		Api api = Api.getApi(mContext);
		for(MessageBean bean : messageBeans) {
			if("inbox".equals(bean.getMailbox()) && !bean.isReader()) {
				api.smsMarkread(bean.getId()).addHttpListener(new HttpListener() {
					
					@Override
					public void onResult(JSONObject result) {
						readCount++;
						if(readCount == size) {
							mTagUpdateTime = System.currentTimeMillis();
						}
					}
					
					@Override
					public void onPrepare() {}
					
				}).execute();
			}
		}
    }
    
    int listLen = 0;
    int delCount = 0;
    
    public void delSMS(List<SMSBean> smsBeanList) {
		// Polling resumes once delCount reaches the message total over all conversations. delCount is
		// shared with delSMS(SMSBean), and each call resets it.
		listLen = 0;
		delCount = 0;
		for (SMSBean bean : smsBeanList) {
			// Totals messages over all conversations; with conversations of 3 and 2 messages,
			// polling restarts on the fifth response.
			listLen += bean.getMessageBeans().size();
		}
		for (SMSBean bean : smsBeanList) {
			for (MessageBean messageBean : bean.getMessageBeans()) {
				Api.getApi(mContext).smsRemove(messageBean.getMailbox(),
						messageBean.getId()).addHttpListener(new HttpListener() {

					@Override
					public void onPrepare() {
					}

					@Override
					public void onResult(JSONObject result) {
						// Every response counts, failed removals included.
						delCount++;
						if (delCount == listLen) {
							startSMSListener();
						}
					}

				}).execute();
			}
		}
    }
    
	/**
	 * Stops polling while one conversation's messages are removed, then restarts it once one
	 * response per message has arrived.
	 */
	public void delSMS(SMSBean smsBean) {
		delCount = 0;
		stopSMSListener();
		final int len = smsBean.getMessageBeans().size();
		for (MessageBean messageBean : smsBean.getMessageBeans()) {
			Api.getApi(mContext)
					.smsRemove(messageBean.getMailbox(), messageBean.getId())
					.addHttpListener(new HttpListener() {

						@Override
						public void onResult(JSONObject result) {
							delCount++;
							if (delCount == len) {
								startSMSListener();
							}
						}

						@Override
						public void onPrepare() {
						}

					}).execute();
		}
    }
    
    /**
     * Removes one message and resumes polling on its response, whatever the result.
     */
    public void delSMS(MessageBean messageBean) {
    	stopSMSListener();
		Api.getApi(mContext)
				.smsRemove(messageBean.getMailbox(), messageBean.getId())
				.addHttpListener(new HttpListener() {

					@Override
					public void onPrepare() {
					}

					@Override
					public void onResult(JSONObject result) {
						startSMSListener();
					}

				}).execute();
    }

	/**
	 * Response counter for delSMSDetail, kept apart from delCount.
	 */
	private int detailDelCount = 0;

	public void delSMSDetail(List<MessageBean> messageBeanList) {
		// Returns before polling is stopped, so a null or empty list leaves polling as it was.
		if (messageBeanList == null || messageBeanList.size() == 0) {
			return;
		}
		detailDelCount = 0;
		stopSMSListener();
		final int len = messageBeanList.size();
		for (MessageBean messageBean : messageBeanList) {
			Api.getApi(mContext)
					.smsRemove(messageBean.getMailbox(), messageBean.getId())
					.addHttpListener(new HttpListener() {

						@Override
						public void onResult(JSONObject result) {
							detailDelCount++;
							if (detailDelCount == len) {
								startSMSListener();
							}
						}

						@Override
						public void onPrepare() {
						}

					}).execute();
		}
	}
    
    /**
     * Replaces any running timer so only one poll loop exists. With no status or a SIM that is not
     * OK nothing is scheduled and polling stays off; otherwise the first poll is immediate, then
     * every 3000 ms on the timer's thread.
     */
    public void startSMSListener() {
    	stopSMSListener();
    	
    	if(BaseApp.mStatusBean == null || !BaseApp.mStatusBean.isSimOk()) {
    		return;
    	}
    	
    	mTimer = new Timer();
    	mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				updateSMS();
			}
		}, 0, 3000);
    }
    
    public void stopSMSListener() {
    	if(mTimer != null) {
    		mTimer.cancel();
    		mTimer = null;
    	}
    }
    
    /**
     * Returns the list built by the last getAllSms call, or null before any round has completed.
     */
    public List<SMSBean> getAllSMS() {
    	return mAllSmsList;
    }
    
	/**
	 * Dropping the cached state makes the next poll treat every non-empty box as changed and
	 * refetch it, inbox included.
	 */
	public void finish() {
		mMsgState = new MsgState();
		stopSMSListener();
	}

	private HttpListener smsStateListener = new HttpListener() {

		@Override
		public void onPrepare() {
		}

		@Override
		public void onResult(JSONObject result) {
			// A failed state request is ignored; the next tick asks again.
			if (!Result.success(result)) {
				return;
			} else {
				// 短信数量
				JSONObject resultJson = result.optJSONObject("result");
				final SmsStateBean smsStateBean = JSONUtils.jsonToClass(
						resultJson, SmsStateBean.class);

				// Working copy sharing the committed arrays; its completion flags start true, so
				// boxes not refetched this round count as done.
				final MsgState msgState = new MsgState(mMsgState);
				// inboxUpdateTime is read and written on mMsgState directly, not on the copy. It
				// starts at 0 like mTagUpdateTime, so the first poll always fetches the inbox;
				// later only a changed total or a setRead that finished after the last fetch
				// triggers one.
				if (smsStateBean.inbox_total != msgState.getInboxSize()
						|| mTagUpdateTime >= mMsgState.inboxUpdateTime) {
					// 收件箱发生变化时
					msgState.isInboxComplate = false;
					msgState.isInboxError = false;
					// Stamped when the request is sent, so a setRead that completes afterwards is
					// newer and forces another refetch.
					mMsgState.inboxUpdateTime = System.currentTimeMillis();
					// Fetches at most 250 messages starting at index 0.
					Api.getApi(mContext).smsGet("inbox", 0, 250)
							.addHttpListener(new HttpListener() {

								@Override
								public void onPrepare() {

								}

								@Override
								public void onResult(JSONObject result) {
									// Marked complete even on failure so dealMsgState is not held
									// up; the error flag keeps the failed box out of mMsgState.
									msgState.isInboxComplate = true;
									if (Result.success(result)) {
										JSONObject resultJson = result
												.optJSONObject("result");
										SmsBean inSmsBean = JSONUtils
												.jsonToClass(resultJson,
														SmsBean.class);
										msgState.inboxMsgs = inSmsBean
												.getMessages();
									} else {
										msgState.isInboxError = true;
									}
									dealMsgState(msgState, smsStateBean);
								}
							}).execute();
				}

				// Same pattern for the sentbox, without the time check.
				if (smsStateBean.sentbox_total != msgState.getSentboxSize()) {
					// 发件箱发生变化时
					msgState.isSentboxComplate = false;
					msgState.isSentboxError = false;
					Api.getApi(mContext).smsGet("sentbox", 0, 250)
							.addHttpListener(new HttpListener() {

								@Override
								public void onPrepare() {

								}

								@Override
								public void onResult(JSONObject result) {
									msgState.isSentboxComplate = true;
									if (Result.success(result)) {
										JSONObject resultJson = result
												.optJSONObject("result");
										SmsBean outSmsBean = JSONUtils
												.jsonToClass(resultJson,
														SmsBean.class);
										msgState.sentboxMsgs = outSmsBean
												.getMessages();
									} else {
										msgState.isSentboxError = true;
									}
									dealMsgState(msgState, smsStateBean);
								}
							}).execute();
				}

				// Same pattern again for the outbox.
				if (smsStateBean.outbox_total != msgState.getOutboxSize()) {
					// 发件箱发生变化时
					msgState.isOutboxComplate = false;
					msgState.isOutboxError = false;
					Api.getApi(mContext).smsGet("outbox", 0, 250)
							.addHttpListener(new HttpListener() {

								@Override
								public void onPrepare() {

								}

								@Override
								public void onResult(JSONObject result) {
									msgState.isOutboxComplate = true;
									if (Result.success(result)) {
										JSONObject resultJson = result
												.optJSONObject("result");
										SmsBean outSmsBean = JSONUtils
												.jsonToClass(resultJson,
														SmsBean.class);
										msgState.outboxMsgs = outSmsBean
												.getMessages();
									} else {
										msgState.isOutboxError = true;
									}
									dealMsgState(msgState, smsStateBean);
								}
							}).execute();
				}
			}
		}
	};
	
	/**
	 * Called from each fetch callback of a round; only a call that finds all three boxes complete
	 * commits and notifies. If no box total changed, no fetch runs and listeners are not called
	 * for that poll.
	 */
	private synchronized void dealMsgState(MsgState msgState, SmsStateBean smsStateBean) {
		if(msgState.isInboxComplate && msgState.isOutboxComplate && msgState.isSentboxComplate) {
			if(!msgState.isInboxError) {
				mMsgState.inboxMsgs = msgState.inboxMsgs;
			}
			if(!msgState.isOutboxError) {
				mMsgState.outboxMsgs = msgState.outboxMsgs;
			}
			if(!msgState.isSentboxError) {
				mMsgState.sentboxMsgs = msgState.sentboxMsgs;
			}
			mMsgState.smsStateBean = smsStateBean;
			// Built from the working copy, so a box whose fetch failed still contributes its
			// previously cached messages.
			List<SMSBean> smsList = msgState.getAllSms();
			int unReaderSms = msgState.unReaderSms;
			
			for(SMSListener listener : mSmsListeners) {
				listener.onSMS(unReaderSms, smsList);
			}
		}
	}
	
	public void addSMSListener(SMSListener smsListener) {
		mSmsListeners.add(smsListener);
	}
	
	public void removeSMSListener(SMSListener smsListener) {
		mSmsListeners.remove(smsListener);
	}
	
	/**
	 * Snapshot of the three boxes for one poll round, with completion and error flags for each
	 * refetch.
	 */
	private class MsgState {
		public boolean isInboxComplate = true;
		public boolean isOutboxComplate = true;
		public boolean isSentboxComplate = true;
		
		public boolean isInboxError = false;
		public boolean isOutboxError = false;
		public boolean isSentboxError = false;

		public MessageBean[] inboxMsgs = null;
		public MessageBean[] outboxMsgs = null;
		public MessageBean[] sentboxMsgs = null;
		public SmsStateBean smsStateBean = null;
		public int unReaderSms = 0;
		
		/**
		 * Only meaningful on mMsgState; the copy constructor does not carry it over.
		 */
		public long inboxUpdateTime;

		public MsgState() {
		}

		public MsgState(MsgState msgState) {
			if (msgState != null) {
				inboxMsgs = msgState.inboxMsgs;
				outboxMsgs = msgState.outboxMsgs;
				sentboxMsgs = msgState.sentboxMsgs;
				smsStateBean = msgState.smsStateBean;
			}
		}

		public int getInboxSize() {
			return (inboxMsgs == null ? 0 : inboxMsgs.length);
		}
		
		public int getOutboxSize() {
			return (outboxMsgs == null ? 0 : outboxMsgs.length);
		}
		
		public int getSentboxSize() {
			return (sentboxMsgs == null ? 0 : sentboxMsgs.length);
		}
		
		/**
		 * Groups messages by number into conversations, counts unread inbox messages into
		 * unReaderSms, sorts with DescOrderComparator and also stores the result in the outer
		 * mAllSmsList.
		 */
		public List<SMSBean> getAllSms() {
			List<SMSBean> smsList = new ArrayList<SMSBean>();
			if(inboxMsgs != null) {
				unReaderSms = 0;
				// The inbox is walked from its last element back to the first, while sentbox and
				// outbox go forwards.
				for (int i = inboxMsgs.length - 1; i >= 0; i--) {
					String phoneNum = inboxMsgs[i].getFrom();
					String timestamp = inboxMsgs[i].getTimestamp();

					// An empty number never matches, so each such message starts its own
					// conversation.
					SMSBean smsBean = getPhoneNumSms(phoneNum, smsList);
					if (smsBean == null) {
						smsBean = new SMSBean(phoneNum);
						smsList.add(smsBean);
					}
					int status = inboxMsgs[i].getStatus();
					MessageBean msgBean = new MessageBean(inboxMsgs[i].getId(),
							phoneNum, inboxMsgs[i].getDecodeContent(),
							timestamp, "inbox", status);
					smsBean.addMessage(msgBean, false);
					if (!msgBean.isReader()) {
						smsBean.addUnReadCount();
						unReaderSms++;
					}
				}
			}

			if(sentboxMsgs != null) {
				for (int i = 0; i < sentboxMsgs.length; i++) {
					String phoneNum = sentboxMsgs[i].getFrom();
					String timestamp = sentboxMsgs[i].getTimestamp();

					SMSBean smsBean = getPhoneNumSms(phoneNum, smsList);
					if (smsBean == null) {
						smsBean = new SMSBean(phoneNum);
						smsList.add(smsBean);
					}
					MessageBean msgBean = new MessageBean(sentboxMsgs[i].getId(),
							phoneNum, sentboxMsgs[i].getDecodeContent(),
							timestamp, "sentbox");
					smsBean.addMessage(msgBean, true);
				}
			}

			if(outboxMsgs != null) {
				for (int i = 0; i < outboxMsgs.length; i++) {
					String phoneNum = outboxMsgs[i].getFrom();
					String timestamp = outboxMsgs[i].getTimestamp();

					SMSBean smsBean = getPhoneNumSms(phoneNum, smsList);
					if (smsBean == null) {
						smsBean = new SMSBean(phoneNum);
						smsList.add(smsBean);
					}
					MessageBean msgBean = new MessageBean(outboxMsgs[i].getId(),
							phoneNum, outboxMsgs[i].getDecodeContent(),
							timestamp, "outbox");
					smsBean.addMessage(msgBean, true);
				}
			}
			
			Collections.sort(smsList, new SMSBean.DescOrderComparator()); // 进行排序
			
			mAllSmsList = smsList;
			return smsList;
		}
		
		/**
		 * Linear search by exact number string; null for an empty number or when no conversation
		 * matches.
		 */
		private SMSBean getPhoneNumSms(String phoneNum, List<SMSBean> smsList) {
			if (TextUtils.isEmpty(phoneNum)) {
				return null;
			}
			for (SMSBean smsBean : smsList) {
				if (phoneNum.equals(smsBean.getFrom())) {
					return smsBean;
				}
			}
			return null;
		}
	}
}
