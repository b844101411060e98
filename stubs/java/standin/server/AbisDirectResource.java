package standin.server;

import com.eltenix.platform.rest.AbstractRestEasyService;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

/**
 * Part of the plain stand-in for ABIS direct (not the real server): /abis/request, which ABISDirectService
 * posts Inspect requests to; it works on the same subjects as the partner interface.
 */
@Path("/abis")
public class AbisDirectResource extends AbstractRestEasyService {

	SubjectStore store;

	public AbisDirectResource() {
		super("abis");
	}

	public void setStore(SubjectStore store) {
		this.store = store;
	}

	@GET
	@Path("/test")
	public Response test() {
		return AbisPartnerResource.text(defaultTestMessage());
	}

	@POST
	@Path("/request")
	@Consumes("*/*")
	public Response request(String xmlRequest) {
		try {
			return Response.ok(store.process(xmlRequest), AbisPartnerResource.XML).build();
		} catch (Exception e) {
			return AbisPartnerResource.badRequest(e);
		}
	}
}
