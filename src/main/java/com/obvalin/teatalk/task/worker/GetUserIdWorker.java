/*
 * Resolves user ids for phone numbers. Static append methods split contact bodies into requests of
 * at most 200, serialize each one and queue it as a GET_USER_ID task. When the queue thread runs
 * doWork, the request is sent through GetUserIdBroker and the thread blocks on a latch until a
 * broker callback fires. On success, each returned entry with a nonzero uid is saved to the
 * contact store and may trigger a card request. Every phone in the original request gets its
 * version row reset, and the results go to the static delegate and, when there are any, to a
 * main-process broadcast.
 */
package com.obvalin.teatalk.task.worker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.BaseBroker;
import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cinclient.brokers.GetUserIdBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.contact.PhoneVersionDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.task.BaseWorker;
import com.obvalin.teatalk.task.Task;
import com.obvalin.teatalkavsdk.service.CoreService;

import com.galvenex.xyzw.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

public class GetUserIdWorker extends BaseWorker {
	/**
	 * Largest number of bodies per request. For example, 450 bodies become requests of 200, 200
	 * and 50.
	 */
	private static int BATCH_COUNT = 200;
	private boolean result;
	/**
	 * Turns the asynchronous broker callback into a blocking doWork result, and a new latch is
	 * created for each call.
	 */
	private CountDownLatch latch;

	/**
	 * Static, so one delegate receives the results of every worker instance.
	 */
	private static GetUserIDDelegate mDelegate;

	public interface GetUserIDDelegate {
		void onGetUserIDResult(ArrayList<Long> uid, ArrayList<String> pa);

		void onGetUserIDFailed();
	}

	public static void setDelegate(GetUserIDDelegate dg) {
		mDelegate = dg;
	}

	@Override
	public boolean doWork() {
		latch = new CountDownLatch(1);
		BaseBroker broker = new GetUserIdBroker();
		broker.init(CoreContext.getInstance().mCinClient,
				new GetUserIdBroker.GetUserIdListener() {

					@Override
					public void onGetUserIdFailed(CinTransaction trans) {
						AppLogger.d("GetUserIdWorker", "onGetUserIdFailed");
						result = false;
						latch.countDown();
						if (mDelegate != null)
							mDelegate.onGetUserIDFailed();
					}

					@Override
					public void onGetUserIdOk(CinTransaction trans,
							ArrayList<CinBody> _result) {
						AppLogger.i("MELMAN", "getuserId:result"
								+ _result.size());
						result = true;

						ContentResolver resolver = CoreContext.getInstance()
								.getContext().getContentResolver();
						ArrayList<Long> userIds = new ArrayList<Long>();
						ArrayList<String> phones = new ArrayList<String>();
						HashSet<String> phoneSet = new HashSet<String>();

						for (CinBody body : _result) {
							CinMessage msg = CinHelper.parseMsgFromBody(body);

							long uid = GetUserIdBroker.getUserIdFromBody(msg);
							String phone = GetUserIdBroker.getMobileFromBody(msg);
							
							if(!TextUtils.isEmpty(phone))
								phoneSet.add(phone);
							
							int active = GetUserIdBroker
									.getActiveStatusFromBody(msg);
							
							// A uid of 0 means no user was found. That entry is left out of both
							// lists and out of every database write, so userIds and phones stay
							// matched index by index.
							if (uid == 0) {
								uid = -1;
								active = 0;
							}else
							{
								userIds.add(uid);
								phones.add(phone);
							}

							if (uid > 0) {
								ContentValues values = new ContentValues();
								values.put("user_id", uid);
								values.put("mobile_num", phone);
								values.put("active_status", active);

								RCSContactDataDAO.insertOrUpdate(resolver,
										values, phone, uid, true);
								// A card is requested only for users whose active status is
								// positive.
								if (active > 0) {
									Trace.F("GetCard " + phone + " : " + uid);
									CoreContext
											.getInstance()
											.mCoreDispatcher
											.getCardWorker()
											.sendMessage(
													CardBroker.takeCard(uid,0L));
								}
							}
						}
						// Walks the bodies of the sent request rather than the result, so phones
						// with no returned entry also get their version row set to zero, inserted
						// if the update finds no row.
						for(CinBody body : trans.request().getBodys())
						{
							CinMessage msg = CinHelper.parseMsgFromBody(body);
							String phone = GetUserIdBroker.getMobileFromBody(msg);
							if(!PhoneVersionDAO.update(resolver, phone, 0L, 0L))
							{
								PhoneVersionDAO.insert(resolver, phone, 0L, 0L);
							}
								
						}
						if (mDelegate != null)
							mDelegate.onGetUserIDResult(userIds, phones);
						
						// The broadcast is skipped when no uid was found, while the delegate is
						// still called with empty lists.
						if (userIds.size() > 0) {
							Trace.F(" NOTIFY_USER_ID_REFRESH");
							Bundle bundle = new Bundle();
							bundle.putSerializable("user_id_list", userIds);
							bundle.putSerializable("phone_list", phones);
							CoreService.sendToMain(
									"NOTIFY_USER_ID_REFRESH",
									1048581, bundle);
						}

						latch.countDown();
					}
				});

		// task.content must be the byte array of a serialized CinRequest, as built by
		// append(CinMessage).
		broker.sendRequest((CinRequest) CinMessageReader.parse((byte[]) task.content));

		try {
			// If neither callback ever fires, the queue thread stays blocked here. On an interrupt
			// the flag is set again, so the queue thread's following sleep throws at once and the
			// thread exits.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return false;
		}
		return result;
	}

	public static void append(String contType, String content, String mobile) {
		GetUserIdWorker.append(GetUserIdBroker.getUserId(contType, content,
				mobile));
	}

	/**
	 * Lists smaller than BATCH_COUNT go out as one request. Otherwise a request is cut every 200
	 * bodies and the leftover is sent last.
	 */
	public static void append(ArrayList<CinBody> bodys, String mobile) {
		if (bodys.size() >= BATCH_COUNT) {
			ArrayList<CinBody> batch = new ArrayList<CinBody>();
			int limit = 0;
			for (CinBody body : bodys) {
				limit++;
				batch.add(body);
				if (limit == BATCH_COUNT) {
					append(GetUserIdBroker.getUserId(batch, mobile));
					limit = 0;
					batch = new ArrayList<CinBody>();
				}
			}
			if (batch.size() > 0) {
				append(GetUserIdBroker.getUserId(batch, mobile));
			}

		} else {
			append(GetUserIdBroker.getUserId(bodys, mobile));
		}
	}

	/**
	 * Queues the task without persistence, so a pending lookup is lost if the process ends.
	 */
	public static void append(CinMessage message) {
		Task task = new Task(Task.TASK_TYPE_GET_USER_ID, message.toBytes());
		CoreContext.getInstance().mTaskQueue.addTask(task);
	}

}
