/* Part of the stand-in backend (see Backend). */
package stubserver;

final class AccountApi {
	static void register(Backend b) {
	}
}
