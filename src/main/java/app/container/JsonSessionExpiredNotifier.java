/*
 * Posted to the UI thread by JsonRequestTask when a response reports an invalid session; it always
 * navigates to UserIdScreen, unlike the HTML variant, then shows the session message.
 */
package app.container;

import app.core.framework.service.impl.ResultStatus;
import app.core.framework.service.impl.ScreenNavigator;

import com.solteto.netxinvestor.nxcore.SimpleJSONService;

public class JsonSessionExpiredNotifier  implements Runnable {
	
	public final  SimpleJSONService service;
	
	public JsonSessionExpiredNotifier(SimpleJSONService service) {
		this.service = service;
	}
	
	@Override
    public void run() {
        ResultStatus status = new ResultStatus();
        ScreenNavigator screen = null;
        screen = service.screenNavigator;       
        screen.navigateTo("UserIdScreen", null, status);
        service.screenNavigator.showMessage("Your last session is no longer valid.");
    }
}
