package dk.jalnevo.credentials;

public final class R {
	private R() {}
}
