// Part of the plain stand-in for the ABIS partner server and ABIS direct (not the real server).
package standin.server;

import com.eltenix.platform.rest.AbstractRestEasyService;
import com.eltenix.platform.utils.JAXBMarshallUtils;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the stand-in's resources share: the in-memory subject store, the /test call, and replies as the
 * clients parse them (bare values as text/plain, Inspect XML as application/xml, HTTP 200 on success).
 */
public abstract class StandinResource extends AbstractRestEasyService {
	static Logger logger = LoggerFactory.getLogger(StandinResource.class);

	static final String TEXT = MediaType.TEXT_PLAIN;
	static final String XML = MediaType.APPLICATION_XML;

	SubjectStore store;

	protected StandinResource(String serviceName) {
		super(serviceName);
	}

	public SubjectStore getStore() {
		return store;
	}

	public void setStore(SubjectStore store) {
		this.store = store;
	}

	@GET
	@Path("/test")
	public Response test() {
		return text(defaultTestMessage());
	}

	static Response text(Object value) {
		return Response.ok(String.valueOf(value), TEXT).build();
	}

	static Response xml(Object value) {
		try {
			return Response.ok(JAXBMarshallUtils.marshallXML2(value), XML).build();
		} catch (Exception e) {
			logger.error("Failure marshalling the reply", e);
			return Response.serverError().type(TEXT).entity(e.toString()).build();
		}
	}

	static Response badRequest(Exception e) {
		logger.error("Bad request", e);
		return Response.status(Response.Status.BAD_REQUEST).type(TEXT).entity(String.valueOf(e)).build();
	}
}
