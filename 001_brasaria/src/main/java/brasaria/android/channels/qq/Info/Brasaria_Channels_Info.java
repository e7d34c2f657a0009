package brasaria.android.channels.qq.Info;

/**
 * @Description: QQ 插件信息：Brasaria_QQ_Channels_Manage 按这里的包名、类名加载 QQ 的实现
 */
public class Brasaria_Channels_Info {

	/**
	 * These two strings together form the fully qualified name of Brasaria_Channels_QQ. Moving or
	 * renaming that class means changing both.
	 */
	public String getPackageName() {
		return "brasaria.android.channels.qq.Info";
	}

	public String getClassName() {
		return "Brasaria_Channels_QQ";
	}
}
