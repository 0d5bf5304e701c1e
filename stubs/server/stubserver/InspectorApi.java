/* Part of the stand-in backend (see Backend). */
package stubserver;

final class InspectorApi {
	static void register(Backend b) {
	}
}
