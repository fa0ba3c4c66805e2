package dk.jalnevo.appearance;

public final class R {
	private R() {}
}
