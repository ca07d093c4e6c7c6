/*
 * STAND-IN: the KP library's subscription handler interface, written from its callers.
 * KPICore hands it each indication that the SIB writes on a subscription's connection.
 */
package sofia_kp;

public interface iKPIC_subscribeHandler {

	public void kpic_SIBEventHandler(String xml);
}
