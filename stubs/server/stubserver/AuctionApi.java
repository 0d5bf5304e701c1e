/* Part of the stand-in backend (see Backend). */
package stubserver;

final class AuctionApi {
	static void register(Backend b) {
	}
}
