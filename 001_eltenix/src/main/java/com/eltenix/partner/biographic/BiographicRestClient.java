/*
 * JAX-RS proxy interface describing the remote biographic endpoints. Records are fetched by ID and
 * inserted as XML or JSON bodies. Link, notify, existence and delete calls carry all their
 * arguments in the URL path and answer with plain-text booleans.
 */
package com.eltenix.partner.biographic;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

public interface BiographicRestClient{
	public String test();

	@GET
	@Produces({"application/xml", "application/json"})
	@Path("/fetch/{biographicID}")
	public BiographicProfileRecord fetchBiographicRecord(@PathParam(value = "biographicID") String biographicId);

	@POST
	@Consumes({"application/xml", "application/json"})
	@Path("/insert")
	@Produces({"text/plain"})
	public boolean insertBiographicRecord(BiographicProfileRecord record);

	/**
	 * Both IDs and the flag travel as path segments, so an ID containing a slash would change the
	 * matched path. The boolean is rendered as true or false text.
	 */
	@GET
	@Path("/link/{biographic_id1}/{biographic_id2}/{confirmationStatus}")   
	@Produces({"text/plain"})
	public boolean linkBiographicIdentities(@PathParam(value = "biographic_id1") String biographicId1,@PathParam(value = "biographic_id2") String biographicId2,@PathParam(value = "confirmationStatus") boolean confirmationStatus);
	
	@GET
	@Path("/notifyLink/{biographic_id1}/{biographic_id2}/{enforce}")   
	@Produces({"text/plain"})
	public boolean notifyBiographicLink(@PathParam(value = "biographic_id1") String biographicId1,@PathParam(value = "biographic_id2") String biographicId2,@PathParam(value = "enforce") boolean enforce);
	
	@GET
	@Path("/exists/{biographic_id}")   
	@Produces({"text/plain"})
	public boolean existsBiographicRecord(@PathParam(value = "biographic_id") String biographicID);
	
	@GET
	@Path("/delete/{biographic_id}")   
	@Produces({"text/plain"})
	public boolean deleteBiographicRecord(@PathParam(value = "biographic_id") String biographicID);
}
