/*
 * Event carrying whether the history call succeeded and its response, which the sender leaves null
 * on failure.
 */
package ctrip.android.view.history.services;

public class GetBrowserHistoryEvent {
	public boolean success;
	public GetBrowseHistory.GetBrowseHistoryResponse response;
	public GetBrowserHistoryEvent(boolean success, GetBrowseHistory.GetBrowseHistoryResponse response) {
		this.success = success;
		this.response = response;
	}
}
