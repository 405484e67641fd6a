// Stand-in for the SMS verification SDK's cn.smssdk.EventHandler: SMSSDK calls afterEvent of every registered handler.
package cn.smssdk;

public class EventHandler {

	/**
	 * @param event  1 supported countries, 2 get code, 3 submit code
	 * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
	 * @param data   the event's data, or a Throwable whose message is JSON with "detail" and "description"
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
