package dk.jalnevo.notify;

public final class R {
	private R() {}
}
