package recursos;

/**
 * Social network a place is shared on, reported to the web service by RestClient.SeguimientoSocial.
 */
public enum RedSocial {
	facebook, twitter, foursquare
}
