/*
 * Exposes public-account features through one static instance: server requests, local lookups,
 * sending and deleting messages, authorized web-page access and portrait loading. Every server
 * request uses the same pattern. A private helper class registers an SDKReceiver for one broadcast
 * action and sends a CIN message through the AIDL manager. When the matching broadcast arrives,
 * the receiver unregisters and passes a result to an anonymous subclass, which forwards it to the
 * caller's listener. Send methods get a session from createSession, build a message through the
 * message manager, refresh the chat list if that session is on screen, then record and send the
 * message. initialize must run first, because inst returns the stored instance and the card lookup
 * that returns a model reads through it.
 */
package com.obvalin.teatalkavsdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.brokers.PublicBroker;
import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cinclient.entity.PublicEntity;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.feiliao.utils.media.voice.OpenCoreAmr;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.cache.image.ImageDataRCS;
import com.obvalin.teatalk.cache.image.ImageLoaderDelegate;
import com.obvalin.teatalk.common.CommonComparator;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalk.model.ContactItemViewModel;
import com.obvalin.teatalk.model.PictureInfo;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalk.model.chat.RCSLocation;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalk.utils.CacheModule;
import com.obvalin.teatalkavsdk.zhaohang.WebPageAuthorize;

import app.bitmaps.BitmapUtils;
import app.files.ImageFileWriter;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Publics {
	/**
	 * Stays null until initialize runs, so inst returns null before that.
	 */
	private static Publics publics;

	/**
	 * Creates the instance, then calls the public-accounts manager and common-setting getters and
	 * discards what they return; calling it again replaces the instance.
	 */
	protected static void initialize() {
		publics = new Publics();

		RCSAppContext.getInstance().getPublicAccountsManager();
		RCSAppContext.getInstance().getSettingManager().getCommonSetting();
	}

	public static Publics inst() {
		return publics;
	}

	private Publics() {

	}

	/**
	 * Listener for the setFocus overload that also reports the FAILTYPE value carried by the
	 * reply.
	 */
	public static interface setFocusResultTwo {
		public void onResult(boolean result, int reason);
	}

	public static interface setFocusResult {
		public void onResult(boolean result);
	}

	/**
	 * One-shot helper: request registers the receiver before sending the CIN message so the reply
	 * broadcast cannot arrive before the receiver is listening, and onReceive unregisters before
	 * calling onResult.
	 */
	private static abstract class SetFocusImplTwo {
		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_SET_FOCUS_UI");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_SET_FOCUS_UI")) {
					// Only errcode 1048579 reaches the branch that reads FAILTYPE; any other code
					// reports (false, 0). Example: errcode 1048579 with FAILTYPE 0 yields
					// onResult(true, 0).
					if (errcode == 1048579) {
						int failtype = data.getInt("FAILTYPE");
						m_receiver.unregReceiver();
						// failure type 2 is reported as a failed result
						if (failtype != 2) {
							onResult(true, failtype);
						} else {
							onResult(false, failtype);
						}
					} else {
						m_receiver.unregReceiver();
						onResult(false, 0);
					}
				}
			}

		};

		public void request(long selfUserId, long publicId, boolean focus) {

			m_receiver.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					PublicBroker.requestPublicSetFocus(selfUserId, publicId, focus));
		}

		protected abstract void onResult(boolean result, int reason);

	}

	/**
	 * A zero user or public id ends the call after a log line and the listener is never called;
	 * otherwise a fresh helper is created per call and its reply is forwarded unchanged.
	 */
	public void setFocus(long selfUserId, long publicId, boolean focus, setFocusResultTwo result) {
		if (0 == selfUserId || 0 == publicId) {
			Trace.F("param error");
			return;
		}
		new SetFocusImplTwo() {

			@Override
			protected void onResult(boolean result2, int reason) {
				result.onResult(result2, reason);
			}
		}.request(selfUserId, publicId, focus);
	}

	/**
	 * Same flow as SetFocusImplTwo but reports only a boolean: errcode 1048579 gives true whatever
	 * FAILTYPE holds, and any other code gives false.
	 */
	private static abstract class SetFocusImpl {
		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_SET_FOCUS_UI");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_SET_FOCUS_UI")) {
					if (errcode == 1048579) {
						data.getInt("FAILTYPE");
						m_receiver.unregReceiver();
						onResult(true);
					} else {
						m_receiver.unregReceiver();
						onResult(false);
					}
				}
			}

		};

		public void request(long selfUserId, long publicId, boolean focus) {

			m_receiver.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					PublicBroker.requestPublicSetFocus(selfUserId, publicId, focus));
		}

		protected abstract void onResult(boolean result);

	}

	/**
	 * Zero ids end the call after logging, without invoking the listener.
	 */
	public void setFocus(long selfUserId, long publicId, boolean focus, setFocusResult result) {
		if (0 == selfUserId || 0 == publicId) {
			Trace.F("param error");
			return;
		}
		new SetFocusImpl() {

			@Override
			protected void onResult(boolean result2) {
				result.onResult(result2);
			}
		}.request(selfUserId, publicId, focus);
	}

	public static interface setReceiveResult {
		public void onResult(boolean result);
	}

	/**
	 * Reports true only when the NOTIFY_PUBLIC_SET_RECEIVE_UI broadcast carries errcode 1048579;
	 * in both cases the receiver is removed before the listener runs.
	 */
	private static abstract class SetReceiveImpl {
		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_SET_RECEIVE_UI");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_SET_RECEIVE_UI")) {
					m_receiver.unregReceiver();
					onResult(errcode == 1048579);
				}
			}

		};

		public void request(long selfUserId, long publicId, boolean receive) {

			m_receiver.regReceiver();

			RCSAppContext.getInstance().getAidlManager()
					.sendCinMessage(PublicBroker.requestPublicSetReceive(selfUserId, publicId, receive));
		}

		protected abstract void onResult(boolean result);

	}

	/**
	 * Same zero-id guard as setFocus; the receive flag goes to
	 * PublicBroker.requestPublicSetReceive as given.
	 */
	public void setReceive(long selfUserId, long publicId, boolean receive, setReceiveResult result) {
		if (0 == selfUserId || 0 == publicId) {
			Trace.F("param error");
			return;
		}
		new SetReceiveImpl() {

			@Override
			protected void onResult(boolean result2) {
				result.onResult(result2);
			}
		}.request(selfUserId, publicId, receive);
	}

	public static interface loadPublicGetFocusResult {
		public void onFocus(List<ContactItemViewModel> result);
	}

	/**
	 * Extended listener: loadPublicGetFocus calls onLocalFocus synchronously with the cached,
	 * sorted show list before sending the request, and later calls onFocus with the reply's list.
	 */
	public static interface loadPublicGetFocusResultExt extends loadPublicGetFocusResult {
		public void onLocalFocus(List<ContactItemViewModel> localResult);
	}

	private static abstract class RequestLoadPublicGetFocusImpl {
		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_GET_FOCUS_UI");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_GET_FOCUS_UI")) {
					// On errcode 1048579 the manager's show list is cleared, then getShowList is
					// read and sorted in place with the contact comparator before delivery. Any
					// other code delivers null, so listeners must accept a null list.
					if (errcode == 1048579) {
						m_receiver.unregReceiver();
						RCSAppContext.getInstance().getPublicAccountsManager().clearShowList();

						List<ContactItemViewModel> mlist = RCSAppContext.getInstance()
								.getPublicAccountsManager().getShowList();
						Collections.sort(mlist, CommonComparator.getContactModelComparator());
						onResult(mlist);

						Trace.T("yuan refresh NOTIFY_PUBLIC_GET_FOCUS_UI ");
						// The session-list refresh is broadcast after onResult returns, so the
						// listener gets the list before session-list observers are notified.
						RCSAppContext.getInstance().getBroadcast().notifyActionWithData("NOTIFY_SESSION_LIST_REFRESH",
								1048581, null);
					} else {
						m_receiver.unregReceiver();
						onResult(null);
					}
				}
			}

		};

		/**
		 * Holds the id given to request; it is used only to build the outgoing message.
		 */
		private long mId;

		public void request(long id) {

			mId = id;

			m_receiver.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(PublicBroker.requestPublicGetFocus(mId));
		}

		protected abstract void onResult(List<ContactItemViewModel> result);

	}

	/**
	 * A zero id returns after logging and no callback fires, not even onLocalFocus.
	 */
	public void loadPublicGetFocus(long id, loadPublicGetFocusResult result) {
		if (0 == id) {
			Trace.F("param error");
			return;
		}
		// For the extended listener, the cached show list is sorted in place and delivered before
		// the request is sent. A null result fails the instanceof test, so this step is skipped,
		// and the null check in onResult skips the later delivery.
		if (result instanceof loadPublicGetFocusResultExt) {
			List<ContactItemViewModel> mlist = RCSAppContext.getInstance().getPublicAccountsManager()
					.getShowList();
			Collections.sort(mlist, CommonComparator.getContactModelComparator());
			((loadPublicGetFocusResultExt) result).onLocalFocus(mlist);
		}
		new RequestLoadPublicGetFocusImpl() {

			@Override
			protected void onResult(List<ContactItemViewModel> list) {
				if (result != null) {
					result.onFocus(list);
				}
			}
		}.request(id);
	}

	public static interface LoadPublicsResult {
		public void onResult(List<PublicEntity> result);
	}

	/**
	 * Recommendation helper: on errcode 1048579 it clears the show list and delivers
	 * getRecommondList without sorting; other codes deliver null.
	 */
	private static abstract class RequestLoadRecommendPublics {
		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_GET_RECOMMEND_LIST_UI");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_GET_RECOMMEND_LIST_UI")) {
					if (errcode == 1048579) {
						m_receiver.unregReceiver();
						RCSAppContext.getInstance().getPublicAccountsManager().clearShowList();
						List<ContactItemViewModel> list = RCSAppContext.getInstance().getPublicAccountsManager()
								.getRecommondList();

						onResult(list);
					} else {
						m_receiver.unregReceiver();
						onResult(null);
					}
				}
			}

		};

		private long mId;

		public void request(long id) {

			mId = id;

			m_receiver.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(PublicBroker.requestPublicRecommendList(mId));
		}

		protected abstract void onResult(List<ContactItemViewModel> result);

	}

	/**
	 * Reuses the focus listener type, so recommendations arrive through onFocus.
	 */
	public void loadPublicGetRecommend(long id, loadPublicGetFocusResult result) {
		if (0 == id) {
			Trace.F("param error");
			return;
		}
		new RequestLoadRecommendPublics() {

			@Override
			protected void onResult(List<ContactItemViewModel> list) {
				result.onFocus(list);
			}
		}.request(id);
	}

	/**
	 * Helper for the paged list of PublicEntity objects. On errcode 1048579 it clears the show
	 * list, delivers getGetAllList unsorted and then broadcasts a session-list refresh; other
	 * codes deliver null.
	 */
	private static abstract class RequestLoadPublics {
		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_GET_ALL_UI");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_GET_ALL_UI")) {
					if (errcode == 1048579) {
						m_receiver.unregReceiver();
						RCSAppContext.getInstance().getPublicAccountsManager().clearShowList();

						List<PublicEntity> list = RCSAppContext.getInstance().getPublicAccountsManager()
								.getGetAllList();
						onResult(list);

						Trace.T("yuan refresh NOTIFY_PUBLIC_GET_ALL_UI ");
						RCSAppContext.getInstance().getBroadcast().notifyActionWithData("NOTIFY_SESSION_LIST_REFRESH",
								1048581, null);
					} else {
						m_receiver.unregReceiver();
						onResult(null);
					}
				}
			}

		};

		private long mId;

		/**
		 * selfUserId, lastPublicId and numbers go straight into requestPublicGetAll; only the
		 * first id is kept in a field.
		 */
		public void request(long id, long selfUserId, long lastPublicId, int numbers) {

			mId = id;

			m_receiver.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					PublicBroker.requestPublicGetAll(mId, selfUserId, lastPublicId, numbers));
		}

		protected abstract void onResult(List<PublicEntity> result);

	}

	/**
	 * Only id is validated; lastPublicId and numbers are forwarded unchecked, so any paging limits
	 * are left to PublicBroker.requestPublicGetAll.
	 */
	public void loadPublicByType(long id, long selfUserId, long lastPublicId, int numbers,
			LoadPublicsResult result) {
		if (0 == id) {
			Trace.F("param error");
			return;
		}
		new RequestLoadPublics() {

			@Override
			protected void onResult(List<PublicEntity> list) {
				if (result != null) {
					result.onResult(list);
				}
			}
		}.request(id, selfUserId, lastPublicId, numbers);
	}

	public static interface loadPublicSearchResult {
		public void onSearch(List<ContactItemViewModel> result);
	}

	/**
	 * Search helper that returns view models: on errcode 1048579 the manager's search list is
	 * sorted in place with the contact comparator, and on other codes the result is null. It
	 * listens on the same NOTIFY_PUBLIC_SEARCH_UI action as RequestPublicSearch.
	 */
	private static abstract class RequestLoadPublicSearchImpl {
		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_SEARCH_UI");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_SEARCH_UI")) {
					if (errcode == 1048579) {
						m_receiver.unregReceiver();
						List<ContactItemViewModel> mlist = RCSAppContext.getInstance().getPublicAccountsManager()
								.getSearchList();
						Collections.sort(mlist, CommonComparator.getContactModelComparator());
						onResult(mlist);
					} else {
						m_receiver.unregReceiver();
						onResult(null);
					}
				}
			}

		};

		public void request(long id, long keyid, long lastPublicId, long numbers,
				String keyword) {

			m_receiver.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					PublicBroker.requestPublicSearch(id, keyid, lastPublicId, numbers, keyword));
		}

		protected abstract void onResult(List<ContactItemViewModel> result);

	}

	public void loadPublicSearch(long id, long keyid, long lastPublicId, long numbers,
			String keyword, loadPublicSearchResult result) {
		// Rejects a zero id or keyid and any keyword that is null, empty or longer than 50
		// characters. A 50-character keyword passes and a 51-character one is rejected. Rejected
		// calls never reach the listener.
		if (0 == id || 0 == keyid || TextUtils.isEmpty(keyword) || keyword.length() > 50) {
			Trace.F("param error");
			return;
		}
		new RequestLoadPublicSearchImpl() {

			@Override
			protected void onResult(List<ContactItemViewModel> list) {
				if (result != null) {
					result.onSearch(list);
				}
			}
		}.request(id, keyid, lastPublicId, numbers, keyword);
	}

	/**
	 * Search helper that returns PublicEntity objects. It differs from RequestLoadPublicSearchImpl
	 * in two ways: the constructor's searchType is appended to the search request, and
	 * getNewSearchList is delivered without sorting.
	 */
	private static abstract class RequestPublicSearch {

		private int searchType;

		public RequestPublicSearch(int searchType) {
			this.searchType = searchType;
		}

		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_SEARCH_UI");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_SEARCH_UI")) {
					if (errcode == 1048579) {
						m_receiver.unregReceiver();
						List<PublicEntity> list = RCSAppContext.getInstance().getPublicAccountsManager()
								.getNewSearchList();
						onResult(list);
					} else {
						m_receiver.unregReceiver();
						onResult(null);
					}
				}
			}

		};

		public void request(long id, long keyid, long lastPublicId, long numbers, String keyword) {
			m_receiver.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					PublicBroker.requestPublicSearch(id, keyid, lastPublicId, numbers, keyword,
							this.searchType));
		}

		protected abstract void onResult(List<PublicEntity> result);

	}

	/**
	 * Same validation as loadPublicSearch; sends search type 4.
	 */
	public void searchPublics(long id, long keyid, long lastPublicId, long numbers, String keyword,
			final LoadPublicsResult result) {
		if (0 == id || 0 == keyid || TextUtils.isEmpty(keyword) || keyword.length() > 50) {
			Trace.F("param error");
			return;
		}
		new RequestPublicSearch(4) {

			@Override
			protected void onResult(List<PublicEntity> list) {
				if (result != null) {
					result.onResult(list);
				}
			}
		}.request(id, keyid, lastPublicId, numbers, keyword);
	}

	/**
	 * Identical to searchPublics except that search type 18 is sent.
	 */
	public void searchPublicAccurate(long id, long keyid, long lastPublicId, long numbers,
			String keyword, final LoadPublicsResult result) {
		if (0 == id || 0 == keyid || TextUtils.isEmpty(keyword) || keyword.length() > 50) {
			Trace.F("param error");
			return;
		}
		new RequestPublicSearch(18) {

			@Override
			protected void onResult(List<PublicEntity> list) {
				if (result != null) {
					result.onResult(list);
				}
			}
		}.request(id, keyid, lastPublicId, numbers, keyword);
	}

	public static interface getCardResult {
		public void onResult(boolean result);
	}

	/**
	 * Reports only whether the card-info reply carried errcode 1048579; this helper does not read
	 * the card data.
	 */
	private static abstract class GetCardImpl {
		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_CARD_INFO_UI");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_CARD_INFO_UI")) {
					if (errcode == 1048579) {
						m_receiver.unregReceiver();

						onResult(true);
					} else {
						m_receiver.unregReceiver();
						onResult(false);
					}
				}
			}

		};

		public void request(long selfUserId, long publicId) {

			m_receiver.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					PublicBroker.requestPublicCardInfo(selfUserId, publicId));
		}

		protected abstract void onResult(boolean result);

	}

	public void getCard(long selfUserId, long publicId, getCardResult result) {
		if (0 == selfUserId || 0 == publicId) {
			Trace.F("param error");
			return;
		}
		new GetCardImpl() {

			@Override
			protected void onResult(boolean result2) {
				result.onResult(result2);
			}
		}.request(selfUserId, publicId);
	}

	public static interface getCardResultTwo {
		public void onResult(ContactItemViewModel result);
	}

	/**
	 * Card helper that returns a view model. On errcode 1048579 it reads the manager's current
	 * entity through inst() and converts it, so it depends on initialize having run. Other codes
	 * deliver null.
	 */
	private static abstract class GetCardImplTwo {
		private long selfUserId;
		private long publicId;
		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_CARD_INFO_UI");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_CARD_INFO_UI")) {
					if (errcode == 1048579) {
						m_receiver.unregReceiver();
						
						// The entity comes from getCurreEntity, not from the reply bundle, so the
						// result is whatever the manager holds as current when the broadcast is
						// handled.
						PublicEntity entity=inst().getCurreEntity();
						ContactItemViewModel user = inst().convert(entity);

						onResult(user);
					} else {
						m_receiver.unregReceiver();
						onResult(null);
					}
				}
			}

		};

		public void request(long selfUserId, long publicId) {

			m_receiver.regReceiver();

			this.publicId = publicId;
			this.selfUserId = selfUserId;

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					PublicBroker.requestPublicCardInfo(selfUserId, publicId));
		}

		protected abstract void onResult(ContactItemViewModel result);

	}

	/**
	 * The listener type selects the overload: getCardResult yields a boolean, and getCardResultTwo
	 * yields a converted ContactItemViewModel or null.
	 */
	public void getCard(long selfUserId, long publicId, getCardResultTwo result) {
		if (0 == selfUserId || 0 == publicId) {
			Trace.F("param error");
			return;
		}
		new GetCardImplTwo() {

			@Override
			protected void onResult(ContactItemViewModel result2) {
				result.onResult(result2);
			}
		}.request(selfUserId, publicId);
	}

	public static interface sendMenuMsgResult {
		public void onResult(boolean result);
	}

	/**
	 * Sends a menu message tagged with registerId and reports success when errcode is 1048579.
	 */
	private static abstract class SendMenuMsgImpl {
		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_MENU_MSG_UI");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_MENU_MSG_UI")) {
					if (errcode == 1048579) {
						m_receiver.unregReceiver();
						onResult(true);
					} else {
						m_receiver.unregReceiver();
						onResult(false);
					}
				}
			}

		};

		public void request(long selfUserId, long publicId, String registerId) {

			m_receiver.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					PublicBroker.requestSendPublicMenuMsg(selfUserId, publicId, registerId));
		}

		protected abstract void onResult(boolean result);

	}

	/**
	 * Only the two ids are checked; registerId, even null, is passed through to
	 * requestSendPublicMenuMsg.
	 */
	public void sendMenuMsg(long selfUserId, long publicId, String registerId,
			sendMenuMsgResult result) {
		if (0 == selfUserId || 0 == publicId) {
			Trace.F("param error");
			return;
		}
		new SendMenuMsgImpl() {

			@Override
			protected void onResult(boolean result2) {
				result.onResult(result2);
			}
		}.request(selfUserId, publicId, registerId);
	}

	public static interface getMenuResult {
		public void onResult(boolean result);
	}

	/**
	 * Requests the account's menu; the listener learns only success or failure, not the menu
	 * contents.
	 */
	private static abstract class GetMenuImpl {
		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_GET_MENU_UI");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_GET_MENU_UI")) {
					if (errcode == 1048579) {
						m_receiver.unregReceiver();
						onResult(true);
					} else {
						m_receiver.unregReceiver();
						onResult(false);
					}
				}
			}

		};

		public void request(long selfUserId, long publicId) {

			m_receiver.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					PublicBroker.requestPublicGetMenu(selfUserId, publicId));
		}

		protected abstract void onResult(boolean result);

	}

	public void getMenu(long selfUserId, long publicId, getMenuResult result) {
		if (0 == selfUserId || 0 == publicId) {
			Trace.F("param error");
			return;
		}
		new GetMenuImpl() {

			@Override
			protected void onResult(boolean result2) {
				result.onResult(result2);
			}
		}.request(selfUserId, publicId);
	}

	/**
	 * On errcode 1048579 the bundle's "list" entry is read as an ArrayList of ImageTextEntity. If
	 * that entry is absent, getSerializable returns null and the listener gets null, just as on
	 * failure.
	 */
	private static abstract class RequestPublicsGetLastImageText {
		private SDKReceiver m_receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_PUBLIC_GET_LAST_IMAGE_TEXT");
			}

			@Override
			public void onReceive(String action, int errcode, Bundle data) {
				if (action.equals("NOTIFY_PUBLIC_GET_LAST_IMAGE_TEXT")) {

					if (errcode == 1048579) {
						m_receiver.unregReceiver();
						ArrayList<ImageTextEntity> alllist = (ArrayList<ImageTextEntity>) data
								.getSerializable("list");

						onResult(alllist);
					} else {
						m_receiver.unregReceiver();
						onResult(null);
					}
				}
			}

		};

		public void request(long selfUserId, long publicId) {

			m_receiver.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					PublicBroker.requestPublicGetLastImageText(selfUserId, publicId));
		}

		protected abstract void onResult(List<ImageTextEntity> result);

	}

	public static interface GetLastImageTextResult {
		public void onResult(List<ImageTextEntity> result);
	}

	/**
	 * Unlike the other requests, only selfUserId is checked; a zero publicId is sent as is.
	 */
	public void getPublicLastImageText(long selfUserId, long publicId, GetLastImageTextResult result) {
		if (0 == selfUserId) {
			Trace.F("param error");
			return;
		}
		new RequestPublicsGetLastImageText() {

			@Override
			protected void onResult(List<ImageTextEntity> list) {
				if (result != null) {
					result.onResult(list);
				}
			}
		}.request(selfUserId, publicId);
	}

	/**
	 * 获取公众号列表接口URL
	 */
	public String getPublicListUrl() {
		return RCSAppContext.getInstance().getSettingManager().getCommonSetting().getPublicPlatformListUrl();
	}

	/**
	 * 获取公众号历史消息接口URL
	 */
	public String getHistoryUrl() {
		return RCSAppContext.getInstance().getSettingManager().getCommonSetting().getPublicMessageHistoryUrl();
	}

	/**
	 * Builds a form-encoded body. Example: datas "a b", token "t" and groupid 5 give
	 * data=a+b&token=t&groupid=5, and with groupid 0 the groupid pair is left out. Any exception
	 * while encoding, such as a null datas or token, is caught and an empty byte array is
	 * returned.
	 */
	private byte[] buildAuthorizedBody(String datas, String token, long groupid) {
		try {
			StringBuffer buffer = new StringBuffer("data=");
			buffer.append(URLEncoder.encode(datas, "UTF-8"));
			buffer.append("&token=");
			buffer.append(URLEncoder.encode(token, "UTF-8"));
			if (groupid != 0) {
				buffer.append("&groupid=");
				buffer.append(groupid);
			}
			String result = buffer.toString();
			// Every character here is ASCII after URL encoding, so the default charset used by
			// getBytes does not change the text.
			return result.getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "".getBytes();
	}

	/**
	 * Runs on the worker thread started by the two public authorize methods. It reads the
	 * account's user id, channel id and login key, then asks WebPageAuthorize for data and a
	 * token. Both outcomes are re-posted to the app's mHandler, so the listener runs on that
	 * handler's thread instead of the worker.
	 */
	private void fetchAuthorize(int httpMethod, final long gid, final String url,
			final WebpageAuthorizedResult result) {

		long id = RCSAppContext.getInstance().mAccount.userId;
		String channelid = UserAccountDAO.getChannelID();
		String loginKey = RCSAppContext.getInstance().getSettingManager().getCommonSetting()
				.getLoginKey();

		Trace.T(id + " " + channelid);

		WebPageAuthorize instance = new WebPageAuthorize();
		instance.request(httpMethod, gid, id, channelid, loginKey,
				new WebPageAuthorize.IWebPageAuthorizeResult() {

					@Override
					public void onFailed(final String err) {
						Trace.T("error " + err);
						RCSAppContext.getInstance().mHandler.post(new Runnable() {

							@Override
							public void run() {
								result.onFailed(err);
							}

						});
					}

					@Override
					public void onSuc(final String datas, final String token) {
						Trace.T(datas);
						RCSAppContext.getInstance().mHandler.post(new Runnable() {

							@Override
							public void run() {
								// only type 2 requests carry the group id in the body
								result.onUrl(true, url,
										buildAuthorizedBody(datas, token,
												(httpMethod == 2) ? gid : 0));
							}

						});
					}
				});
	}

	/**
	 * onUrl carries authorized=false with a null body when no authorization was needed, and
	 * authorized=true with the encoded body after a successful fetch.
	 */
	public static interface WebpageAuthorizedResult {
		public void onUrl(boolean authorized, String url, byte[] body);

		public void onFailed(String err);
	}

	/**
	 * 拉取授权信息，不检查URL是否需要认证
	 */
	public void groupHistoryMsgwebpageAuthorized(final int httpMethod, final long gid,
			final String url, final WebpageAuthorizedResult result) {
		// A null url returns without any callback.
		if (url == null) {
			return;
		}
		// Always fetches authorization without consulting needAuthorize, starting one new thread
		// per call.
		new Thread() {

			@Override
			public void run() {
				Trace.T("fetch " + url);
				fetchAuthorize(httpMethod, gid, url, result);
			}

		}.start();
	}

	/**
	 * 需要认证的URL先拉取授权信息，否则直接返回URL
	 */
	public void webpageAuthorized(final int httpMethod, final long gid, final String url,
			final WebpageAuthorizedResult result) {
		if (url == null) {
			return;
		}
		// A URL without the marker gets an answer synchronously on the calling thread, with
		// authorized=false and a null body; only marked URLs start a worker thread.
		if (!needAuthorize(url)) {
			Trace.T(url);
			result.onUrl(false, url, null);
			return;
		}
		new Thread() {

			@Override
			public void run() {
				Trace.T("fetch " + url);
				fetchAuthorize(httpMethod, gid, url, result);
			}

		}.start();
	}

	/**
	 * 是否需要认证：URL中包含 redirect=zhu 时需要
	 * 
	 * @param url
	 * @return
	 */
	public boolean needAuthorize(String url) {
		return url.indexOf("redirect=zhu") > 0;
	}

	/*
	 * ************************************************************************
	 * ********************* 公众账号原生模块 ******************************
	 * ************************************
	 * ***************************************************************
	 */

	public ContactItemViewModel convert(PublicEntity group) {
		// Conversion through the public-accounts manager; GetCardImplTwo uses this to build its
		// result.
		return RCSAppContext.getInstance().getPublicAccountsManager().convert(group);
	}

	public PublicEntity FindPublicFromSearchList(long publicId) {
		return RCSAppContext.getInstance().getPublicAccountsManager().FindPublicFromSearchList(publicId);
	}

	public PublicEntity FindPublicFromFocusList(long publicId) {
		return RCSAppContext.getInstance().getPublicAccountsManager().FindPublicFromFocusList(publicId);
	}

	public PublicEntity findPublicFromAllList(long publicId) {
		return RCSAppContext.getInstance().getPublicAccountsManager().findPublicFromAll(publicId);
	}

	public List<PublicEntity> getPublicFocusList() {
		return RCSAppContext.getInstance().getPublicAccountsManager().getFocusPublicList();
	}

	/**
	 * Returns null for a null entity or a non-positive public id, an empty list when the account
	 * has no session yet, and otherwise the message manager's list for that session. Callers must
	 * tell null apart from empty.
	 */
	public List<MessageBase> fetch_public_message_list(PublicEntity entity) {
		if (null == entity || 0 >= entity.getPublicId()) {
			Trace.F("parameter error");
			return null;
		}
		Trace.F(entity.getName());
		RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(entity.getPublicId(), null);
		if (session == null) {
			return new ArrayList<MessageBase>();
		}
		return RCSAppContext.getInstance().getMessageManager().getMessages(session.getSessionId());
	}

	/**
	 * Sorts the manager's show list in place with the contact comparator before returning it.
	 */
	public List<ContactItemViewModel> getLocalPublics() {
		List<ContactItemViewModel> localResult = RCSAppContext.getInstance().getPublicAccountsManager().getShowList();
		Collections.sort(localResult, CommonComparator.getContactModelComparator());

		return localResult;

	}

	public PublicEntity getCurreEntity() {
		return RCSAppContext.getInstance().getPublicAccountsManager().getCurreEntity();
	}

	public RCSSession getCurrentSession() {
		return RCSAppContext.getInstance().getSessionManager().getCurrentSession();
	}

	/**
	 * Deletes one message by id, or all of the account's messages when mid is null. The clear-all
	 * path removes and clears the messages without broadcasting a chat refresh. The single-delete
	 * path broadcasts only when deleteMessage returned true and the account's session is the one
	 * currently shown.
	 */
	public void deletePublicMessage(PublicEntity entity, String mid) {
		if (null == entity || 0 >= entity.getPublicId()) {
			return;
		}
		Trace.F(entity.getName() + " " + mid);
		RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(entity.getPublicId(), null);
		if (session == null) {
			Trace.T("deleteMessage no session " + entity.getPublicId());
			return;
		}
		RCSSession curSession = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
		if (mid == null) {
			Trace.T("deleteMessage clear " + entity.getPublicId());
			RCSAppContext.getInstance().getMessageManager().removeAllMessages(session);
			RCSAppContext.getInstance().getMessageManager().clearMessage(session);
			return;
		}
		Trace.T("deleteMessage " + mid);
		boolean r = RCSAppContext.getInstance().getMessageManager()
				.deleteMessage(mid, entity.getPublicId(), session.getSessionId());
		if (r && curSession != null && curSession.getSessionId().equals(session.getSessionId())) {
			RCSAppContext.getInstance().getBroadcast().notifyAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH",
					1048581);
		}
	}

	/**
	 * Variant that also resets the open chat. When mid is null and the account's session is
	 * current, its last message is set to null, the message manager is cleared and a refresh is
	 * broadcast. When mid is null and a different session is current, r stays false and nothing is
	 * broadcast.
	 */
	public void deletePublicMessageSession(PublicEntity entity, String mid) {
		if (null == entity || 0 >= entity.getPublicId()) {
			return;
		}
		Trace.F(entity.getName() + " " + mid);
		RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(entity.getPublicId(), null);
		if (session == null) {
			Trace.T("deleteMessage no session " + entity.getPublicId());
			return;
		}
		RCSSession curSession = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
		boolean r = false;
		if (mid == null) {
			Trace.T("deleteMessage clear " + entity.getPublicId());
			RCSAppContext.getInstance().getMessageManager().clearMessage(session);
			if (curSession != null && curSession.getSessionId().equals(session.getSessionId())) {
				curSession.setLastMessage(null);
				RCSAppContext.getInstance().getMessageManager().clear();
				RCSAppContext.getInstance().getBroadcast().notifyAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH",
						1048581);
				return;
			}
		} else {
			Trace.T("deleteMessage " + mid);
			r = RCSAppContext.getInstance().getMessageManager().deleteMessage(mid, entity.getPublicId(),
					session.getSessionId());
		}
		if (r && curSession != null && curSession.getSessionId().equals(session.getSessionId())) {
			RCSAppContext.getInstance().getBroadcast().notifyAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH",
					1048581);
		}
	}

	/**
	 * Returns false without sending when the entity id is non-positive or the location or its
	 * address is missing or empty. A hex UUID is generated as murli only when language is
	 * non-empty; otherwise null goes to createMessage.
	 */
	public boolean public_send_location(PublicEntity entity, final RCSLocation location,
			String language) {
		if (null == entity || 0 >= entity.getPublicId() || location == null
				|| location.address == null || location.address.length() <= 0) {
			Trace.F("parammeters error");
			return false;
		}
		Trace.F(entity.getName() + " " + location.address + " " + language);
		String murli = null;
		if (!TextUtils.isEmpty(language)) {
			murli = CinHelper.getHexUUID();
		}
		// Every createSession call in this class passes the public id, null and type 6.
		RCSSession session = RCSAppContext.getInstance().getSessionManager()
				.createSession(entity.getPublicId(), null, 6);
		MessageMultiple messageBean = (MessageMultiple) RCSAppContext.getInstance().getMessageManager()
				.createMessage(session, location, language, murli);
		// The chat list is refreshed before sendMessageBySession records the message as last and
		// hands it to the AIDL manager.
		notifyMessageCreated(session);
		sendMessageBySession(session, messageBean, null);
		return true;
	}

	/**
	 * Returns before the images are sent: sendMultiImageMessage prepares them on a background
	 * thread and sends from mHandler.
	 */
	public void public_send_image(PublicEntity entity, List<PictureInfo> list) {
		if (null == entity || 0 >= entity.getPublicId() || null == list || 0 == list.size()) {
			Trace.T("参数错误");
			return;
		}
		Trace.F(entity.getName() + " " + list.size());
		RCSSession session = RCSAppContext.getInstance().getSessionManager()
				.createSession(entity.getPublicId(), null, 6);
		this.sendMultiImageMessage(list, session);
	}

	/**
	 * Builds the thumbnail and the resized copy synchronously on the calling thread. A null from
	 * createImageMessage (original copy not saved, or no message manager) means nothing is sent.
	 */
	public void public_send_image(PublicEntity entity, Uri image) {
		if (null == entity || 0 >= entity.getPublicId() || null == image) {
			Trace.T("参数错误");
			return;
		}
		Trace.F(entity.getName() + " " + image.getPath());
		RCSSession session = RCSAppContext.getInstance().getSessionManager()
				.createSession(entity.getPublicId(), null, 6);
		MessageBase messageBean = createImageMessage(image, session);
		if (messageBean == null) {
			return;
		}
		notifyMessageCreated(session);

		sendMessageBySession(session, messageBean, null);
	}

	/**
	 * check_valid rejects a null or empty path and an entity whose id is not positive; the message
	 * is then created with type 3 from the file at path.
	 */
	public void public_send_audio(PublicEntity entity, String path) {
		if (!check_valid(entity, path)) {
			return;
		}
		Trace.F(entity.getName() + " " + path);
		RCSSession session = RCSAppContext.getInstance().getSessionManager()
				.createSession(entity.getPublicId(), null, 6);
		MessageMultiple messageBean = (MessageMultiple) RCSAppContext.getInstance().getMessageManager()
				.createPublicMessage(session, 3, null, path, null);
		// A message without a duration gets one from the file. OpenCoreAmr.computePeriodInMillisec
		// receives the message's rate, or 4 when the rate is negative, and its millisecond result
		// is integer-divided by 1000. Example: 7800 ms becomes 7. The message is saved with the
		// new duration before it is sent.
		if (messageBean.getTotalTime() == 0) {
			int rate = OpenCoreAmr
					.computePeriodInMillisec(
							messageBean.getRate() >= 0 ? messageBean.getRate()
									: 4, messageBean.getFilePath())
					/ 1000;
			messageBean.setTotalTime(rate);
			RCSAppContext.getInstance().getMessageManager().updateMessage(messageBean, session.getSessionId());
		}
		notifyMessageCreated(session);
		sendMessageBySession(session, messageBean, null);
	}

	/**
	 * Sends the text as message type 0 once check_valid accepts the entity and a non-empty
	 * message.
	 */
	public void public_send_txt_message(PublicEntity entity, String message) {
		if (!check_valid(entity, message)) {
			return;
		}
		Trace.F(entity.getName());
		RCSSession session = RCSAppContext.getInstance().getSessionManager()
				.createSession(entity.getPublicId(), null, 6);
		MessageBase messageBean = RCSAppContext.getInstance().getMessageManager()
				.createPublicMessage(session, 0, message, null, null);
		notifyMessageCreated(session);
		sendMessageBySession(session, messageBean, null);
	}

	/**
	 * Same as the text sender but with type 16; the string is passed on without parsing.
	 */
	public void public_send_user_defined_message(PublicEntity entity, String message) {
		if (!check_valid(entity, message)) {
			return;
		}
		Trace.F(entity.getName());
		RCSSession session = RCSAppContext.getInstance().getSessionManager()
				.createSession(entity.getPublicId(), null, 6);
		MessageBase messageBean = RCSAppContext.getInstance().getMessageManager().createPublicMessage(session,
				16, message, null, null);
		notifyMessageCreated(session);
		sendMessageBySession(session, messageBean, null);
	}

	/**
	 * Checks run in order: valid entity, file exists, length not 0, length at most 100*1024*1024 =
	 * 104857600 bytes. The first failing check logs and returns false. A file of exactly 104857600
	 * bytes is accepted.
	 */
	public boolean public_send_file(PublicEntity entity, String path) {
		if (null == entity || 0 >= entity.getPublicId()) {
			Trace.F("group id error");
			return false;
		}
		File file = new File(path);
		if (!file.exists()) {
			Trace.F("file not exist " + path);
			return false;
		}
		long size = file.length();
		if (size == 0) {
			Trace.F("file is empty " + path);
			return false;
		}
		if (size > 100 * 1024 * 1024) {
			Trace.F("file size exceed " + size + "  " + path);
			return false;
		}
		Trace.F(entity.getName() + " " + path);
		RCSSession session = RCSAppContext.getInstance().getSessionManager()
				.createSession(entity.getPublicId(), null, 6);
		MessageBase messageBean = RCSAppContext.getInstance().getMessageManager()
				.createPublicMessage(session, 4, null, path, null);
		notifyMessageCreated(session);
		sendMessageBySession(session, messageBean, null);
		return true;
	}

	/**
	 * Same size rules as public_send_file, but check_valid first rejects a null or empty path, and
	 * the message type is 17.
	 */
	public boolean public_send_user_defined_file(PublicEntity entity, String path) {
		if (!check_valid(entity, path)) {
			return false;
		}
		File file = new File(path);
		if (!file.exists()) {
			Trace.F("file not exist " + path);
			return false;
		}
		long size = file.length();
		if (size == 0) {
			Trace.F("file is empty " + path);
			return false;
		}
		if (size > 100 * 1024 * 1024) {
			Trace.F("file size exceed " + size + "  " + path);
			return false;
		}
		Trace.F(entity.getName() + " " + path);
		RCSSession session = RCSAppContext.getInstance().getSessionManager()
				.createSession(entity.getPublicId(), null, 6);
		MessageBase messageBean = RCSAppContext.getInstance().getMessageManager().createPublicMessage(session,
				17, null, path, null);
		notifyMessageCreated(session);
		sendMessageBySession(session, messageBean, null);
		return true;
	}

	/**
	 * createVideoMessage performs the existence and size checks; a null return means nothing is
	 * sent, and the caller gets no result either way.
	 */
	public void public_send_video(PublicEntity entity, String path) {
		if (!check_valid(entity, path)) {
			return;
		}
		Trace.F(entity.getName() + " " + path);
		RCSSession session = RCSAppContext.getInstance().getSessionManager()
				.createSession(entity.getPublicId(), null, 6);
		MessageBase message = createVideoMessage(path, null, session);
		if (message == null) {
			return;
		}
		notifyMessageCreated(session);

		sendMessageBySession(session, message, null);
	}

	/**
	 * Makes the account's session current. It clears the message list, sets the current session,
	 * zeroes the unread count and marks all messages read, then updates the last message. Finally
	 * it sends a read reply from the signed-in user to the session's peer.
	 */
	public void setPublicAsCurrentSession(PublicEntity entity) {
		if (null == entity || 0 >= entity.getPublicId()) {
			Trace.F("parameters error");
			return;
		}
		Trace.F(entity.getName());
		RCSSession session = RCSAppContext.getInstance().getSessionManager()
				.createSession(entity.getPublicId(), null, 6);

		if (RCSAppContext.getInstance().getSessionManager() != null) {
			RCSAppContext.getInstance().getMessageManager().clearMsgList();
			RCSAppContext.getInstance().getSessionManager().setCurrentSession(session);
			readSession(session);
			RCSAppContext.getInstance().getSessionManager().updateSessionLastMessage(session.getSessionId());
		}

		if (RCSAppContext.getInstance().getAidlManager() != null && session != null) {
			RCSAppContext.getInstance().getAidlManager().sendCinMessage(MessageBroker.readReply(
					RCSAppContext.getInstance().mAccount.userId, session.getPeerId(), false));
		}
	}

	/**
	 * Called when leaving the chat. A session whose getMessageCount(…, true) is below 1 is deleted
	 * and the list is re-sorted. If that session was current, the current session and the message
	 * list are cleared. A session-list refresh is broadcast whenever a session was found.
	 */
	public void removePublicAsCurrentSession(PublicEntity entity) {
		if (null == entity || 0 >= entity.getPublicId()) {
			Trace.F("parameters error");
			return;
		}
		Trace.F();
		if (RCSAppContext.getInstance().getSessionManager() == null) {
			Trace.F("error app state");
			return;
		}

		RCSSession session = RCSAppContext.getInstance().getSessionManager()
				.findSession(entity.getPublicId(), null);
		RCSSession curSession = RCSAppContext.getInstance().getSessionManager().getCurrentSession();

		if (session == null) {
			return;
		}

		// Example: a count of 0 deletes the session, while 1 or more keeps it.
		int pointNum = RCSAppContext.getInstance().getMessageManager().getMessageCount(session.getSessionId(), true);

		if (pointNum < 1) {
			RCSAppContext.getInstance().getSessionManager().deleteSession(session);
			RCSAppContext.getInstance().getSessionManager().sortSessionList();

		}

		if (curSession != null && curSession.getSessionId().equals(session.getSessionId())) {
			RCSAppContext.getInstance().getSessionManager().clearCurrentSession();
			RCSAppContext.getInstance().getMessageManager().clear();
		}

		Trace.T("yuan refresh removePublicAsCurrentSession ");
		RCSAppContext.getInstance().getBroadcast().notifyActionWithData("NOTIFY_SESSION_LIST_REFRESH",
				1048581, null);
	}

	/**
	 * Stores the draft under the key from; does nothing when no user setting is loaded.
	 */
	public void saveDraft(String from, String draft) {

		UserSetting userSetting = RCSAppContext.getInstance().getSettingManager().getUserSetting();

		if (userSetting == null) {
			return;
		}
		userSetting.setSocialDraft(from, draft);
	}

	/**
	 * Returns an empty string when no user setting is loaded; otherwise reads the draft for from,
	 * passing an empty string as the fallback.
	 */
	public String getDraft(String from) {

		UserSetting userSetting = RCSAppContext.getInstance().getSettingManager().getUserSetting();

		if (userSetting == null) {
			return "";
		}
		return userSetting.getSocialDraft(from, "");
	}

	/**
	 * Pass-throughs to the CacheModule in-memory store for the given context.
	 */
	public Object getObjectFromMenory(Context context, String key) {
		return CacheModule.getInstance(context).getObjectFromMenory(key);
	}

	public void putObjectToMemory(Context context, String key, Object value) {
		CacheModule.getInstance(context).putObjectToMemory(key, value);
	}

	/**
	 * Asks the AIDL manager to download the message's file, passing the session id, message id,
	 * the constant 1 and msgtype.
	 */
	public void downloadMsgFile(RCSSession session, String msgId, int rcstype, int msgtype) {
		RCSAppContext.getInstance().getAidlManager().downloadMsgFile(session.getSessionId(), msgId,
				1, msgtype);
	}

	/**
	 * The string is checked first, so an empty string with a null entity logs the empty-message
	 * line. Returns true only for a non-empty string and an entity with a positive id.
	 */
	private boolean check_valid(PublicEntity entity, String s) {
		if (s == null || s.length() <= 0) {
			Trace.F("空消息，抛弃");
			return false;
		} else if (entity == null || entity.getPublicId() <= 0) {
			Trace.F("公众号对象为空，抛弃");
			return false;
		}
		return true;
	}

	/**
	 * 创建一个图片消息
	 * 
	 * @param uri
	 *            图片的URI
	 * @param session
	 * @return
	 */
	protected MessageBase createImageMessage(Uri uri, RCSSession session) {
		// Builds an image message in four steps: resolve a file path for the URI, read its EXIF
		// rotation, write a rotated thumbnail and a resized original under
		// DirectoryBuilder.DIR_IMAGE, then create message type 2 with both paths. A failed
		// thumbnail write is only logged, while a failed original write returns null.
		ContentResolver cr = RCSAppContext.getInstance().getContext()
				.getContentResolver();

		String path = "no path";

		// 尝试获取文件全路径
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			path = dataIndex >= 0 ? cursor.getString(dataIndex) : uri.toString();
			cursor.close();
		} else {
			int pingIndex = uri.toString().indexOf("file://");
			if (pingIndex > -1) {
				path = uri.toString().substring(pingIndex + 7);
			} else {
				path = uri.toString();
			}
		}

		// Only EXIF rotations of 90, 180 and 270 are recognised. Any other value, including a
		// missing tag (-1) or a file ExifInterface cannot read, leaves 0 and no rotation.
		int orientation = 0;

		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int itmp = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			if (itmp == ExifInterface.ORIENTATION_ROTATE_90) {
				orientation = 90;
			} else if (itmp == ExifInterface.ORIENTATION_ROTATE_180) {
				orientation = 180;
			} else if (itmp == ExifInterface.ORIENTATION_ROTATE_270) {
				orientation = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Trace.T(uri.getPath());

		// The thumbnail is sampled from the URI and then rotated here through rotateImage. The
		// original below is read from the resolved path, and the orientation is passed to
		// BitmapUtils.
		byte[] bytes = BitmapUtils.compressSampledBytes(RCSAppContext
				.getInstance().getContext(), uri, 75, 200, 200);

		// 创建缩略图
		String fileName = String.valueOf(System.currentTimeMillis() + "_Thumb.jpg");

		String relPath = DirectoryBuilder.DIR_IMAGE + fileName;

		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length, BitmapUtils.createLowMemoryOptions());
			bitmap = rotateImage(orientation, bitmap);
			ImageFileWriter.saveBitmap(RCSAppContext.getInstance().getContext(),
					bitmap, relPath);
		} catch (IOException ee) {
			ee.printStackTrace();
		}
		String thumbPath = relPath;

		// 创建原图
		bytes = BitmapUtils.loadCompressedBytesRotatedFromPath(RCSAppContext
				.getInstance().getContext(), path, 960 * 960, orientation);

		// 原图和缩略图直接放到公共路径下
		fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		// currentTimeMillis is read again, so the original's name can differ from the thumbnail's
		// numeric prefix.
		relPath = DirectoryBuilder.DIR_IMAGE + fileName;

		try {
			File file = new File(relPath);
			ImageFileWriter.saveBytes(RCSAppContext.getInstance().getContext(),
					file, bytes);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// Returns null when the message manager or session is missing, even though both files have
		// already been written.
		if (RCSAppContext.getInstance().getMessageManager() != null && session != null) {
			return RCSAppContext.getInstance().getMessageManager().createPublicMessage(session,
					2, null, relPath, thumbPath);

		}
		return null;
	}

	/**
	 * 旋转bitmap
	 * 
	 * @param angle
	 * @param inputImage
	 * @return new bitmap
	 */
	private Bitmap rotateImage(int angle, Bitmap inputImage) {
		// Returns the input unchanged for angle 0. Otherwise the bitmap is rotated about its
		// centre and the input is recycled, so callers must not use it afterwards. If allocation
		// throws OutOfMemoryError, the unrotated input is returned instead.
		if (angle == 0) {
			return inputImage;
		}
		Matrix m = new Matrix();
		m.setRotate(angle, inputImage.getWidth() / 2, inputImage.getHeight() / 2);
		Bitmap b = null;
		try {
			b = Bitmap.createBitmap(inputImage, 0, 0, inputImage.getWidth(),
					inputImage.getHeight(), m, true);
			inputImage.recycle();

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			b = inputImage;
		}
		return b;
	}

	/**
	 * Records the message as the session's last message, then asks the AIDL manager to send it by
	 * session type, session id and message id; each step is skipped if its manager is null. Every
	 * caller in this class passes null for data.
	 */
	private void sendMessageBySession(RCSSession session, MessageBase message, String data) {
		if (RCSAppContext.getInstance().getSessionManager() != null) {
			RCSAppContext.getInstance().getSessionManager().setSessionLastMessage(message, session);
		}
		if (RCSAppContext.getInstance().getAidlManager() != null) {
			RCSAppContext.getInstance().getAidlManager().sendMessage(session.getSessionType(), session.getSessionId(),
					message.getMessageId(), data);
		}
	}

	/**
	 * Broadcasts a chat-list refresh only when the given session is the one currently shown.
	 */
	private void notifyMessageCreated(RCSSession session) {
		RCSSession sessionUI = RCSAppContext.getInstance().getSessionManager().getCurrentSession();

		if (sessionUI != null && sessionUI.getSessionId().equals(session.getSessionId())) {
			Trace.T();
			RCSAppContext.getInstance().getBroadcast().notifyAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH",
					1048581);
		}
	}

	/**
	 * Zeroes the session's unread count and has the manager recompute its unread total. All the
	 * session's messages are marked read only when its id is non-empty.
	 */
	private void readSession(RCSSession session) {
		Trace.T();
		if (session != null) {

			session.setUnreadCount(0);

			if (RCSAppContext.getInstance().getSessionManager() != null) {
				RCSAppContext.getInstance().getSessionManager().resetSessionUnreadCount();
			}

			if (RCSAppContext.getInstance().getMessageManager() != null
					&& !TextUtils.isEmpty(session.getSessionId())) {
				RCSAppContext.getInstance().getMessageManager().readAll(session.getSessionId());
			}
		}
	}

	/**
	 * 创建一个视频消息
	 * 
	 * @param path
	 *            视频路径
	 * @param thumb
	 *            缩略图路径 ,可以为NULL，如果为NULL会由系统生成
	 * @param session
	 *            会话
	 * @return
	 */
	protected MessageBase createVideoMessage(String path, String thumb,
			RCSSession session) {
		// Rejects a missing or empty file (File.length is 0 for a missing file) and files over
		// 104857600 bytes. If no thumb is given, it looks for a MediaStore micro thumbnail by file
		// name, falls back to IMControl.getVideoFrame, and writes the result as
		// <millis>_Thumb.jpg. It then creates message type 5.
		Trace.T();
		File file = new File(path);

		long len = file.length();

		if (len == 0 || !file.exists()) {
			Trace.T(path + "not exist");
			return null;
		}

		if (len > 100 * 1024 * 1024) {
			Trace.T(path + "size overlimit " + len);
			return null;
		}

		if (TextUtils.isEmpty(thumb)) {

			Bitmap bitmap = loadThumbnail(file.getName());

			if (bitmap == null) {
				// 尝试用视频文件提取
				bitmap = IMControl.getVideoFrame(path, null);
			}

			String fileName = String.valueOf(System.currentTimeMillis() + "_Thumb.jpg");

			thumb = DirectoryBuilder.DIR_IMAGE + fileName;

			try {
				if (bitmap != null) {
					ImageFileWriter.saveBitmap(RCSAppContext.getInstance()
							.getContext(), bitmap, thumb);
					// The bitmap is recycled right after saving and is not used again.
					bitmap.recycle();
				} else {
					Trace.T("error");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (RCSAppContext.getInstance().getMessageManager() != null && session != null) {
			return RCSAppContext.getInstance().getMessageManager().createPublicMessage(session,
					5, null, file.getPath(), thumb);
		}
		return null;
	}

	/**
	 * Creates the multi-image message with an empty list on the calling thread and fills that same
	 * list object on a new thread. After filling, the message is saved with updateMessage, and
	 * only then are the UI refresh and the send posted to mHandler.
	 */
	private void sendMultiImageMessage(final List<PictureInfo> images, final RCSSession session) {

		final List<ClientImageInfo> list = new ArrayList<ClientImageInfo>();

		final MessageBase messageBean = RCSAppContext.getInstance().getMessageManager()
				.createPublicMessage(session, list);

		new Thread(new Runnable() {

			@Override
			public void run() {
				createMultiImage(images, list);
				RCSAppContext.getInstance().getMessageManager().updateMessage(messageBean, session.getSessionId());

				RCSAppContext.getInstance().mHandler.post(new Runnable() {
					public void run() {

						Trace.T("send multi imgs");

						notifyMessageCreated(session);

						sendMessageBySession(session, messageBean, null);

					}
				});
			}
		}).start();
	}

	/**
	 * 此方法请在子线程调用，多图消息创建要耗时
	 * 
	 * @param images
	 * @param list
	 */
	protected void createMultiImage(List<PictureInfo> images, List<ClientImageInfo> list) {
		// For each picture with a non-empty path, writes a thumbnail and a resized or rotated copy
		// under DIR_IMAGE and appends a ClientImageInfo. A picture is skipped when its thumbnail
		// bytes are null or its copy fails to save, so list can end up shorter than images.
		Trace.T(images.size());
		for (int i = 0; i < images.size(); i++) {
			PictureInfo info = images.get(i);

			if (TextUtils.isEmpty(info.path)) {
				continue;
			}

			Trace.T("add img: " + info.path);

			Uri uri = Uri.parse(info.path);
			if (uri == null) {
				continue;
			}

			byte[] tinyBytes;
			// A non-zero degree uses makeThumbnailBytes with that rotation; otherwise the URI is
			// sampled without rotation.
			if (info.degree != 0) {
				tinyBytes = BitmapUtils.makeThumbnailBytes(RCSAppContext
						.getInstance().getContext(), info.path, 200, 200, true,
						75, info.degree);
			} else {
				tinyBytes = BitmapUtils.compressSampledBytes(RCSAppContext
						.getInstance().getContext(), uri, 75, 200, 200);
			}

			if (tinyBytes == null) {
				continue;
			}

			// 缩略图
			String thumbId = CinHelper.getHexUUID();

			// Thumbnail files are named <uuid>_Thumb.jpg. A write failure is only logged, and the
			// entry is still built with this path.
			String thumbPath = DirectoryBuilder.DIR_IMAGE + thumbId + "_Thumb.jpg";

			try {
				File file = new File(thumbPath);
				ImageFileWriter.saveBytes(RCSAppContext.getInstance().getContext(), file,
						tinyBytes);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 尝试获取文件全路径
			String srcUri = null;
			Cursor cursor = RCSAppContext.getInstance().getContext()
					.getContentResolver()
					.query(uri, null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				srcUri = dataIndex >= 0 ? cursor.getString(dataIndex) : uri.toString();
				cursor.close();
			} else {
				int index = uri.toString().indexOf("file://");
				if (index > -1) {
					srcUri = uri.toString().substring(index + 7);
				} else {
					srcUri = uri.toString();
				}
			}

			// 创建原图
			String mid = CinHelper.getHexUUID();

			byte[] data;
			// Rotated pictures are decoded from info.path, rotated, re-encoded as JPEG at 75, and
			// both bitmaps are recycled. Unrotated ones are loaded from the resolved srcUri with
			// 960*960 passed as the limit.
			if (info.degree != 0) {
				Bitmap bitmapSize = BitmapUtils.decodeByteArraySampled(
						BitmapUtils.loadCompressedBytesFromPath(
								RCSAppContext.getInstance().getContext(), info.path, 0));
				Bitmap m = BitmapUtils.rotateBitmap(info.degree, bitmapSize);
				bitmapSize.recycle();
				data = BitmapUtils.toJpegBytes(m, 75);
				m.recycle();
			} else {
				data = BitmapUtils.loadCompressedBytesFromPath(RCSAppContext
						.getInstance().getContext(), srcUri, 960 * 960);
			}

			String relPath = DirectoryBuilder.DIR_IMAGE + mid + ".jpg";
			try {
				File file = new File(relPath);
				ImageFileWriter.saveBytes(RCSAppContext.getInstance().getContext(), file,
						data);
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}

			File fi = new File(relPath);
			// The image and thumbnail ids use separate UUIDs with the suffixes _IMAGE and _THUMB.
			// The sizes are the saved copy's length cast to int and the thumbnail's byte count.
			ClientImageInfo clientImageInfo = new ClientImageInfo(mid + "_IMAGE",
					(int) fi.length(), fi.getName(),
					thumbId + "_THUMB", tinyBytes.length);
			clientImageInfo.setFilePath(relPath);
			clientImageInfo.setThumbPath(thumbPath);

			// When the original is also to be sent, a third UUID with suffix _SRCIMAGE is
			// assigned, and the resolved source path and its length are recorded.
			if (info.isOrigin) {
				File fisrc = new File(srcUri);
				clientImageInfo.setOriginId(CinHelper.getHexUUID() + "_SRCIMAGE");
				clientImageInfo.setOriginPath(srcUri);
				clientImageInfo.setOriginSize((int)fisrc.length());
			}

			list.add(clientImageInfo);
		}
	}

	/**
	 * Queries external MediaStore videos for an exact display-name match and returns the micro
	 * thumbnail of the first row. Returns null when the query fails or nothing matches, and closes
	 * the cursor in both the found and not-found cases.
	 */
	private static Bitmap loadThumbnail(String fileName) {
		Context context = RCSAppContext.getInstance().getContext();

		ContentResolver resolver = context.getContentResolver();

		String[] projection = new String[] {
				MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME
		};

		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Video.Media.DISPLAY_NAME + "=?", new String[] { fileName }, null);

		if (cursor == null) {
			Trace.T(fileName + " error");
			return null;
		}

		Bitmap bitmap = null;

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int id = cursor.getInt(0);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;

			bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, id,
					MediaStore.Video.Thumbnails.MICRO_KIND, null);
		} else {
			Trace.T(fileName + " error not found");
		}

		cursor.close();
		return bitmap;
	}

	/*
	 * **************************** 获取头像 ****************************
	 */

	/**
	 * 加载联系人头像，加载完成后回调 toDelegate
	 */
	public void fetch_contact_portrait(ContactItemViewModel contactModel, int size,
			ImageLoaderDelegate toDelegate) {
		// A null model logs and returns without calling the delegate. Otherwise the contact id,
		// header version, requested size and the shared round-portrait flag form the request,
		// which the app image cache loads.
		if (contactModel == null) {
			Trace.F("参数错误");
			return;
		}

		long pid = contactModel.id;
		String ver = contactModel.headerVersion;
		ImageDataRCS request = new ImageDataRCS(pid, ver, toDelegate, size, false,
				Contacts.gIsPortraitRound);
		RCSAppContext.getInstance().imageCache.loadImage(request);
	}

	/**
	 * 获取联系人头像缓存键值
	 */
	public String build_contact_portrait_token(ContactItemViewModel contactModel) {
		// Builds the same kind of request with no delegate and size 0, only to read its cache key;
		// a null model yields an empty string.
		if (contactModel == null) {
			Trace.F("参数错误");
			return "";
		}

		long pid = contactModel.id;
		String ver = contactModel.headerVersion;

		Trace.F(pid + ":" + ver);
		ImageDataRCS request = new ImageDataRCS(pid, ver, null, 0, false, Contacts.gIsPortraitRound);
		return request.getCacheKey();
	}

	public void fetch_contact_portrait(PublicEntity publicEntity, int size,
			ImageLoaderDelegate toDelegate) {
		// Public-account variant: the public id and portrait id take the place of the contact id
		// and header version.
		if (publicEntity == null) {
			Trace.F("参数错误");
			return;
		}

		long pid = publicEntity.getPublicId();
		String ver = publicEntity.getPortraitId();
		ImageDataRCS request = new ImageDataRCS(pid, ver, toDelegate, size, false,
				Contacts.gIsPortraitRound);
		RCSAppContext.getInstance().imageCache.loadImage(request);
	}

	/**
	 * 获取公众账号头像缓存键值
	 */
	public String build_contact_portrait_token(PublicEntity publicEntity) {
		// Cache-key counterpart of the public-account portrait loader, built the same way as the
		// contact token.
		if (publicEntity == null) {
			Trace.F("参数错误");
			return "";
		}

		long pid = publicEntity.getPublicId();
		String ver = publicEntity.getPortraitId();
		Trace.F(pid + ":" + ver);

		ImageDataRCS request = new ImageDataRCS(pid, ver, null, 0, false, Contacts.gIsPortraitRound);
		return request.getCacheKey();
	}

}
