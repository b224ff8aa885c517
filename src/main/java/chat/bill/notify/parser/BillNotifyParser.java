package chat.bill.notify.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obvalin.teatalk.model.BillNotify;

/**
 * Reads the JSON body of a bill notification into a BillNotify; its keys are BillNotify's field names
 * (category, notifyAction, sendTime, version, encrypt, detail, Title, Summary, MsgTitle, Description,
 * DisplayStyle, response). Null when the content is empty or not such JSON.
 */
public class BillNotifyParser {
	private static final Gson GSON = new Gson();

	public static BillNotify parse(String content) {
		if (content == null || content.trim().length() == 0) {
			return null;
		}
		try {
			return GSON.fromJson(content, BillNotify.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
