/*
 * Posted to the UI thread by XmlRequestTask when a response reports an invalid session; navigates
 * to UserIdScreen and shows the session message.
 */
package app.container;

import app.core.framework.service.impl.ResultStatus;

public class XmlSessionExpiredNotifier  implements Runnable {
	
	public final ServiceHandler service;
	
	public XmlSessionExpiredNotifier(ServiceHandler service) {
            this.service = service;
	}
	
	@Override
    public void run() {
        ResultStatus status = new ResultStatus();
        service.screenNavigator.navigateTo("UserIdScreen", null, status);
        service.screenNavigator.showMessage("Your last session is no longer valid.");
    }
}
