// Stand-in for afinal's AjaxCallBack: the callbacks FinalHttp.post answers with (empty bodies,
// since the app's overrides call super). onStart first; then onSuccess (the response body) or onFailure.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
