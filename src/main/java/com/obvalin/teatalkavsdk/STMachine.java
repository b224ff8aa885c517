/*
 * Reflection-driven state machine: a subclass adds states with add_state and, on each returned
 * state, events with add_event, each naming a handler Method and a next state. on_event posts to
 * the main looper, where on_event_sync hands the event to the current state's table. There the
 * handler is invoked on this machine, then switch_state runs the old state's exit method and the
 * new state's entry method. The first state added is the initial state, and events a state does
 * not know are only logged.
 */
package com.obvalin.teatalkavsdk;

import android.os.Handler;
import android.os.Looper;

import com.obvalin.enterprise.addin.log.Trace;

import java.lang.reflect.Method;
import java.util.HashMap;

public class STMachine {
	public static class state {
		String m_state;
		/**
		 * Both callbacks are invoked on the machine with one String: the state being left (for
		 * entry) or the state being entered (for exit).
		 */
		Method m_into_state;
		Method m_outof_state;
		HashMap<String, event> m_events;

		public state(String state, Method into_state, Method outof_state) {
			m_events = new HashMap<String, event>();

			m_state = state;
			m_into_state = into_state;
			m_outof_state = outof_state;
		}

		/**
		 * @param event
		 * @param next_state
		 * @param event_method
		 *            需要在子类中实现的回调，形式如：protected void on_event1(Object arg)
		 */
		public void add_event(String event, String next_state,
				Method event_method) {
			// Adding the same event name again replaces the earlier entry for this state.
			m_events.put(event, new event(event, next_state, event_method));
		}

		public void on_event(STMachine state_machine, String event, Object arg) {
			event e = m_events.get(event);
			if (e != null) {
				e.on_event(state_machine, arg);
			} else {
				if (state_machine.log_open()) {
					Trace.F("state:" + m_state + " event: " + event
							+ " not found!");
				}
			}
		}

		public void on_into_state(STMachine state_machine, String from) {
			if (null == m_into_state)
				return;
			try {
				m_into_state.invoke(state_machine, from);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void on_outof_state(STMachine state_machine, String to) {
			if (null == m_outof_state)
				return;
			try {
				m_outof_state.invoke(state_machine, to);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static class event {
		String m_event;
		String m_next_state;
		Method m_method;

		public event(String event, String next_state, Method event_method) {
			m_event = event;
			m_next_state = next_state;
			m_method = event_method;
		}

		public void on_event(STMachine state_machine, Object arg) {
			if (null != m_method)
				state_machine.invoke_event_method(m_method, arg);
			state_machine.switch_state(m_next_state);
		}
	}

	private String m_cur_state;
	private HashMap<String, state> m_states = new HashMap<String, state>();
	protected Handler m_ui_handler = new Handler(Looper.getMainLooper());

	private void invoke_event_method(Method method, Object arg) {
		try {
			// Exceptions from the reflective call are printed and swallowed, so the state switch
			// still follows a failing handler.
			method.invoke(this, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void switch_state(String next_state) {
		// Moving to the current state skips the exit and entry callbacks and on_state_change.
		// next_state must be registered, or the lookup returns null and the call throws.
		if (next_state.equals(m_cur_state))
			return;

		// Exit runs before entry, and m_cur_state is not yet updated, so the entry callback
		// receives the previous state as its argument.
		m_states.get(m_cur_state).on_outof_state(this, next_state);
		m_states.get(next_state).on_into_state(this, m_cur_state);

		if (log_open()) {
			Trace.F("state change:" + m_cur_state + " --> " + next_state);
		}

		String last_state = m_cur_state;
		m_cur_state = next_state;
		on_state_change(last_state, next_state);
	}

	protected boolean log_open() {
		return true;
	}

	protected void on_state_change(String from_state, String to_state) {
	}

	protected state add_state(String state, Method into_state,
			Method outof_state) {
		state s = new state(state, into_state, outof_state);
		m_states.put(state, s);
		if (m_cur_state == null) {
			m_cur_state = state;
		}
		return s;
	}

	protected boolean is_state(String state) {
		// Throws if no state has been added yet, because m_cur_state is still null.
		return m_cur_state.equals(state);
	}

	/**
	 * Posts the event to the UI thread, where it is handled by on_event_sync.
	 */
	protected void on_event(final String eventName, final Object arg) {
		m_ui_handler.post(new Runnable() {
			@Override
			public void run() {
				on_event_sync(eventName, arg);
			}
		});
	}

	protected void on_event_sync(String event, Object arg) {
		if (log_open()) {
			Trace.F(m_cur_state + " -> " + event + " : " + arg);
		}

		m_states.get(m_cur_state).on_event(this, event, arg);
	}

	public void resetLooper() {
		this.m_ui_handler = new Handler(Looper.getMainLooper());
	}
}
