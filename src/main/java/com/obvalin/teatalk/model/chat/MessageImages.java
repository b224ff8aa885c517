/*
 * Holds the images of one multi-image chat message and drives their downloads. The payload is one
 * blob body per ClientImageInfo, written by toBody4Blob and read back by parseFromBlob. Downloads
 * address an image by its list index, which is passed to downloadMsgFile. Each download request
 * marks its item as in progress before asking the service, so repeated requests return early.
 */
package com.obvalin.teatalk.model.chat;

import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalkavsdk.IDNumberPair;

import java.util.ArrayList;
import java.util.List;

public class MessageImages extends MessageBase {

	private List<ClientImageInfo> mImgInfos = null;
	
	public int pos;
	public int size;

	public void addInfo(ClientImageInfo info) {
		if (mImgInfos == null) {
			mImgInfos = new ArrayList<ClientImageInfo>();
		}
		mImgInfos.add(info);
	}
	
	/**
	 * Returns size plus the bytes of every image before index, counting origin size only for
	 * images flagged as origin. Example: images of 100 bytes (origin, 500) and 200 bytes, with
	 * index 2 and size 10, give 10 + 100 + 500 + 200 = 810. The list must be set when index > 0.
	 */
	public int getCurrentSize(int index, int size) {
		int ret = size;
		for (int i = 0; i < index; i++) {
			ret = ret + mImgInfos.get(i).getFileSize()
					+ (mImgInfos.get(i).isOrigin() ? mImgInfos.get(i).getOriginSize() : 0);
		}
		
		return ret;
	}
	
	@Override
	public String getFromID() {
		// Maps the sender id from getFrom to its number through IDNumberPair.
		return IDNumberPair.inst().get_number_by_id(getFrom());
	}

	public List<ClientImageInfo> getImgInfos() {
		return mImgInfos;
	}

	public ClientImageInfo getInfo(int pos) {
		return mImgInfos.get(pos);
	}

	@Override
	public byte[] getMultimedia() {
		// A null list yields a null payload rather than an empty message.
		if (getImgInfos() != null) {
			CinMessage msg = new CinMessage((byte) 1);
			for (ClientImageInfo info : getImgInfos()) {
				ClientImageInfo blob_info = info;
				msg.addBody(blob_info.toBody4Blob());
			}

			return msg.toBytes();
		}
		return null;
	}

	public int getTotalCount(){
		return getImgInfos()==null?0:getImgInfos().size();
	}
    
	public int getTotalLength(){
		int len = 0;
		// The same sum as getCurrentSize, taken over the whole list and starting from 0. The list
		// must already be set.
		for(ClientImageInfo clientImageInfo:mImgInfos){
			len += clientImageInfo.getFileSize();
			if(clientImageInfo.isOrigin()){
				len += clientImageInfo.getOriginSize();
			}
		}
		return len;
	}
	
	public void requestDownloadImage(int index) {
		
		RCSSession cur_Session = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
		
		if (cur_Session == null) {
			Trace.T("error session null");
			return;
		}
		// 2: downloading, 4: downloaded
		if(mImgInfos.get(index).getFileStatus() == 2
				||mImgInfos.get(index).getFileStatus() == 4){
			return ;
		}
		Trace.T(index);
		// The image is marked as downloading and stored before the request, so a second call while
		// it runs returns at the status check above.
		mImgInfos.get(index).setFileStatus(2);
		RCSAppContext.getInstance()
				.getMessageManager()
				.updateMessage(this, cur_Session.getSessionId());
		RCSAppContext.getInstance().getAidlManager()
        .downloadMsgFile(cur_Session.getSessionId(), getMessageId(),
                2, index);

	}
    
	public void requestDownloadThumb(int index) {
		// The status is checked before the session, the reverse order of requestDownloadImage. The
		// thumb status set below is not passed to updateMessage.
		if(mImgInfos.get(index).getThumbStatus()==4
				||mImgInfos.get(index).getThumbStatus()==2){
			return ;
		}
		RCSSession cur_Session = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
		if (cur_Session != null) {
			Trace.T();
			mImgInfos.get(index).setThumbStatus(2);
			RCSAppContext
					.getInstance()
					.getAidlManager()
					.downloadMsgFile(cur_Session.getSessionId(), getMessageId(),
							1, index);
		}

	}

	public void setImgInfos(List<ClientImageInfo> imgInfos) {
		mImgInfos = imgInfos;
	}

	@Override
	public void setMultimedia(byte[] multimedia) {
		if (multimedia == null) {
			return;
		}

		// The list is replaced, not appended to. A null payload instead keeps the current list.
		mImgInfos = new ArrayList<ClientImageInfo>();

		CinMessage body_msg = CinMessageReader.parse(multimedia);
		ArrayList<CinBody> bodys = body_msg.getBodys();
		for (CinBody body : bodys) {
			ClientImageInfo imgInfo = new ClientImageInfo();
			imgInfo.parseFromBlob(body);
			getImgInfos().add(imgInfo);
		}
	}
}
