// Part of the plain stand-in for the ABIS partner server and ABIS direct (not the real server).
package standin.server;

import com.eltenix.afis.jaxb.InspectOperationResultType;
import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.afis.jaxb.InspectResponse;
import com.eltenix.platform.utils.JAXBMarshallUtils;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

/**
 * Part of the plain stand-in for the ABIS partner server (not the real server): the
 * /abis-partner/legacyRepository interface of LegacyRestClientService (DGIE legacy matching), holding its
 * registrations apart from the ABIS subjects.
 */
@Path("/abis-partner/legacyRepository")
public class LegacyRepositoryResource extends StandinResource {

	public LegacyRepositoryResource() {
		super("legacyRepository");
	}

	@POST
	@Path("/insert")
	@Consumes("*/*")
	public Response insert(String xmlRequest) {
		try {
			InspectRequest request = JAXBMarshallUtils.unmarshallXML2(InspectRequest.class, xmlRequest);
			request.setOperation(InspectOperationType.INSERT);
			InspectResponse response = store.process(request, store.legacySubjects);
			return text(response.getOperationResult() != InspectOperationResultType.INVALID_REQUEST);
		} catch (Exception e) {
			return badRequest(e);
		}
	}

	@POST
	@Path("/verify")
	@Consumes("*/*")
	public Response verify(String xmlRequest) {
		try {
			InspectRequest request = JAXBMarshallUtils.unmarshallXML2(InspectRequest.class, xmlRequest);
			return xml(store.process(request, store.legacySubjects));
		} catch (Exception e) {
			return badRequest(e);
		}
	}

	@GET
	@Path("/exists/{id}")
	public Response exists(@PathParam("id") String id) {
		return text(store.fingerMask(id, true));
	}

	@GET
	@Path("/delete/{id}")
	public Response delete(@PathParam("id") String id) {
		return text(store.deleteLegacy(id));
	}
}
