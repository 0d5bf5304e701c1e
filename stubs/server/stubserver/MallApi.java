/* Part of the stand-in backend (see Backend). */
package stubserver;

final class MallApi {
	static void register(Backend b) {
	}
}
