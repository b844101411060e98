// Part of the plain stand-in for the ABIS partner server and ABIS direct (not the real server).
package standin.server;

import com.eltenix.afis.jaxb.InspectEnrolment;
import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.afis.jaxb.InspectResponse;
import com.eltenix.afis.jaxb.InspectSubject;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Part of the plain stand-in for the ABIS partner server (not the real server): the /abis-partner/abis
 * interface that GenkeyABISRestClient calls. Replies as the client parses them: bare true/false and integers
 * as text/plain, Inspect responses as application/xml, HTTP 200 on success.
 */
@Path("/abis-partner/abis")
public class AbisPartnerResource extends StandinResource {

	public AbisPartnerResource() {
		super("abis-partner");
	}

	@GET
	@Path("/testConnection")
	public Response testConnection() {
		return text(defaultTestMessage() + " holding " + store.subjectCount() + " subjects");
	}

	@GET
	@Path("/waitForConnection/{timeout}/{interval}")
	public Response waitForConnection(@PathParam("timeout") long timeout, @PathParam("interval") long interval) {
		return text(defaultTestMessage() + " (waited 0 of " + timeout + " ms)");
	}

	@GET
	@Path("/testMode")
	public Response testMode() {
		return text(store.isTestMode());
	}

	@GET
	@Path("/flushSync")
	public Response flushSync() {
		store.commitDeletes();
		return text(true);
	}

	@GET
	@Path("/systemReset")
	public Response systemReset() {
		return text(store.reset());
	}

	/**
	 * Runs a named command: reset (gives the subjects cleared), commitDeletes (1 when any were removed),
	 * count (the subjects held), testModeOn/testModeOff (the subjects held)
	 */
	@GET
	@Path("/remoteCommand/{command}")
	public Response remoteCommand(@PathParam("command") String command) {
		switch (command) {
		case "reset":
			return text(store.reset());
		case "commitDeletes":
			return text(store.commitDeletes() ? 1 : 0);
		case "count":
			return text(store.subjectCount());
		case "testModeOn":
		case "testModeOff":
			store.setTestMode(command.endsWith("On"));
			return text(store.subjectCount());
		default:
			return Response.status(Response.Status.BAD_REQUEST).type(TEXT).entity("Unknown command " + command).build();
		}
	}

	@GET
	@Path("/enforceDomainFilter")
	public Response enforceDomainFilter(@QueryParam("value") String value) {
		if (value != null)
			store.setEnforceDomainFilter(Boolean.parseBoolean(value));
		return text(store.isEnforceDomainFilter());
	}

	@GET
	@Path("/exists/{id}")
	public Response exists(@PathParam("id") String id) {
		return text(store.fingerMask(id, false));
	}

	@GET
	@Path("/delete/{id}")
	public Response delete(@PathParam("id") String id) {
		return text(store.delete(id, false));
	}

	@GET
	@Path("/deleteCascade/{id}")
	public Response deleteCascade(@PathParam("id") String id) {
		return text(store.delete(id, true));
	}

	@GET
	@Path("/deleteDomain/{domain}")
	public Response deleteDomain(@PathParam("domain") String domain) {
		return text(store.deleteDomain(domain));
	}

	@GET
	@Path("/commitDeletes")
	public Response commitDeletes() {
		return text(store.commitDeletes());
	}

	@GET
	@Path("/adviseDuplicate/{id1}/{id2}")
	public Response adviseDuplicate(@PathParam("id1") String id1, @PathParam("id2") String id2) {
		return xml(store.compareAsVerify(id1, id2));
	}

	@GET
	@Path("/notifyDuplicate/{id1}/{id2}")
	public Response notifyDuplicate(@PathParam("id1") String id1, @PathParam("id2") String id2) {
		return xml(store.notifyMissedDuplicate(id1, id2));
	}

	@GET
	@Path("/notifyDuplicateDecision/{id1}/{id2}/{result}")
	public Response notifyDuplicateDecision(@PathParam("id1") String id1, @PathParam("id2") String id2,
			@PathParam("result") boolean result) {
		return text(store.recordDuplicateDecision(id1, id2, result));
	}

	/**
	 * Moves a subject registered in the legacy repository into the ABIS: an INSERT of its enrolment
	 */
	@GET
	@Path("/migrateSubject/{id}")
	public Response migrateSubject(@PathParam("id") String id) {
		InspectEnrolment legacy;
		synchronized (store) {
			legacy = store.legacySubjects.get(id);
		}
		InspectRequest request = new InspectRequest();
		request.setOperation(InspectOperationType.INSERT);
		request.setRequestId("migrate-" + id);
		InspectSubject subject = new InspectSubject();
		subject.setBiographicId(id);
		subject.setEnrolment(legacy);
		request.setSubject(subject);
		InspectResponse response = store.process(request, store.subjects);
		return xml(response);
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

	@POST
	@Path("/requestNB")
	@Consumes("*/*")
	public Response requestNonBlocking(String xmlRequest) {
		try {
			return text(store.processNonBlocking(xmlRequest));
		} catch (Exception e) {
			return badRequest(e);
		}
	}
}
