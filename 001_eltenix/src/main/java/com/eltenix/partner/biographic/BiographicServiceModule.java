/*
 * Registers BiographicRestClientService2 with the RestServices registry once, guarded by a static
 * flag, and hands out the BiographicService instance from that registry. closeService clears the
 * flag, so the next access registers again.
 */
package com.eltenix.partner.biographic;

import com.eltenix.abisclient.service.ABISServiceModule;
import com.eltenix.abisclient.service.RestServices;

public class BiographicServiceModule {
	static boolean flgInit = false;
	
	public static void initService(){
		if(!flgInit){
			RestServices.getInstance().registerServiceClass(BiographicRestClientService2.class);
			flgInit = true;
		}
	}
	public static void initService(String hostName,int port,String partnerID){
		// If the no-argument initializer already ran, the flag is set and ABISServiceModule is not
		// initialised with these connection details.
		if(!flgInit){
			ABISServiceModule.init(hostName,port,partnerID);
			initService();
			flgInit = true;
		}
	}
	public static BiographicService getBiographicService(){
		initService();
		return RestServices.getInstance().accessServiceInstance(BiographicService.class);
	}
	public static void closeService() {
		flgInit = false;
		ABISServiceModule.closeService();
	}
}
