/*
 * Pairs a received response with its transaction so the pool can queue both as one task.
 */
package com.dalnetix.cinclient.socket;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

public class CinSocketTask {
	CinResponse Response;
	CinTransaction Trans;
	public CinSocketTask (CinResponse response, CinTransaction trans) {
		Response = response;
		Trans = trans;
	}
}
