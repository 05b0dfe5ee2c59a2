/**
 * Ties an Item to a ScreenContainer; activating sets the item's container and registers this
 * switch as active, and deactivating detaches the item and clears it.
 */
public final class StateSwitch {
    public Item item;
    private boolean active = false;
    private ScreenContainer manager;

    public StateSwitch(ScreenContainer container, Item target) {
        manager = container;
        item = target;
        // The item is attached here even though the switch starts inactive.
        target.container = container;
    }

    public final void setActive(boolean flag) {
        if (active != flag) {
            active = flag;
            if (active) {
                item.container = manager;
                manager.setActiveSwitch(this);
            } else {
                item.container = null;
                manager.clearActiveSwitch();
            }
        }
    }
}
