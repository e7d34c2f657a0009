package brasaria.android.PushServer;

import org.json.JSONObject;

/**
 * 一条推送消息 (拉取应答 data.messages 里的一项)：
 * {pushId, title, content, command ("2" 打开网址，"3" 按 data URI 启动，其他打开游戏), commandContent}
 */
public class Brasaria_PushServer_Data {
	private String pushId;
	private String title;
	private String content;
	private String command;
	private String commandContent;

	/**
	 * optString gives an empty string, not null, for a missing key. Every field is therefore
	 * non-null after parsing, until setTitle changes title.
	 */
	public void praseToBaseInfo(JSONObject obj) {
		pushId = obj.optString("pushId");
		title = obj.optString("title");
		content = obj.optString("content");
		command = obj.optString("command");
		commandContent = obj.optString("commandContent");
	}

	public String getPushMsgId() {
		return pushId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public String getCommand() {
		return command;
	}

	public String getCommandContent() {
		return commandContent;
	}
}
