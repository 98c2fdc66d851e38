/*
 * Message operation kinds, each able to hold one Courier.
 */
package task.message;

enum MegOperation{
    ADD,DEL,DEL_ALL;
    private Courier courier = null;
    public Courier getCourier() {
        return courier;
    }

    /**
     * Mutates the shared enum constant itself and returns it for chaining.
     */
    public MegOperation setCourier(Courier courier) {
        this.courier = courier;
        return this;
    }
}
