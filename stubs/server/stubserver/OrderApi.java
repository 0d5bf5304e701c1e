/* Part of the stand-in backend (see Backend). */
package stubserver;

final class OrderApi {
	static void register(Backend b) {
	}
}
