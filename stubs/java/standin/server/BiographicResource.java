// Part of the plain stand-in for the ABIS partner server and ABIS direct (not the real server).
package standin.server;

import com.eltenix.partner.biographic.BiographicProfileRecord;
import com.eltenix.partner.biographic.components.DefaultBiographicProfile;
import com.eltenix.platform.utils.JAXBMarshallUtils;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

/**
 * Part of the plain stand-in for the ABIS partner server (not the real server): the /abis-partner/biographic
 * interface of BiographicRestClientService2 and BiographicRestClient, over the project's in-memory
 * MockBiographicRecordDAO.
 */
@Path("/abis-partner/biographic")
public class BiographicResource extends StandinResource {

	public BiographicResource() {
		super("biographic");
	}

	@POST
	@Path("/insert")
	@Consumes("*/*")
	public Response insert(String xmlRecord) {
		try {
			DefaultBiographicProfile record = JAXBMarshallUtils.unmarshallXML2(DefaultBiographicProfile.class, xmlRecord);
			return text(store.getBiographicRecords().insertBiographicProfileRecord(record));
		} catch (Exception e) {
			return badRequest(e);
		}
	}

	@GET
	@Path("/fetch/{id}")
	public Response fetch(@PathParam("id") String id) {
		BiographicProfileRecord record = store.getBiographicRecords().fetchBiographicProfileRecord(id);
		if (record == null)
			return Response.status(Response.Status.NOT_FOUND).type(TEXT).entity("No record " + id).build();
		return xml(record);
	}

	@GET
	@Path("/exists/{id}")
	public Response exists(@PathParam("id") String id) {
		return text(store.getBiographicRecords().existsBiographicProfile(id));
	}

	@GET
	@Path("/delete/{id}")
	public Response delete(@PathParam("id") String id) {
		return text(store.getBiographicRecords().deleteBiographicProfileRecord(id));
	}

	@GET
	@Path("/link/{id1}/{id2}/{confirmationStatus}")
	public Response link(@PathParam("id1") String id1, @PathParam("id2") String id2,
			@PathParam("confirmationStatus") boolean confirmationStatus) {
		return text(store.link(id1, id2, confirmationStatus));
	}

	/**
	 * Notifies a link: true when the two records are linked and, with enforce, the link is confirmed
	 */
	@GET
	@Path("/notifyLink/{id1}/{id2}/{enforce}")
	public Response notifyLink(@PathParam("id1") String id1, @PathParam("id2") String id2,
			@PathParam("enforce") boolean enforce) {
		Boolean link = store.getLink(id1, id2);
		return text(link != null && (link || !enforce));
	}
}
