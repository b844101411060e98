// Part of the plain stand-in for the ABIS partner server and ABIS direct (not the real server).
package standin.server;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

/**
 * Part of the plain stand-in for ABIS direct (not the real server): /abis/request, which ABISDirectService
 * posts Inspect requests to; it works on the same subjects as the partner interface.
 */
@Path("/abis")
public class AbisDirectResource extends StandinResource {

	public AbisDirectResource() {
		super("abis");
	}

	@POST
	@Path("/request")
	@Consumes("*/*")
	public Response request(String xmlRequest) {
		try {
			return Response.ok(store.process(xmlRequest), XML).build();
		} catch (Exception e) {
			return badRequest(e);
		}
	}
}
