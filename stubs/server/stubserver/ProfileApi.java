/* Part of the stand-in backend (see Backend). */
package stubserver;

final class ProfileApi {
	static void register(Backend b) {
	}
}
