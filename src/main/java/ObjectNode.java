/**
* <p>An item that stands for an object loaded from the display's Store.
* Drawing, sizing, activation, saving and removal are all delegated to
* the Store.</p>
* @see Store
*/
public final class ObjectNode extends Item{
    /**
     * The key this node was loaded from
     */
    private Object key;
    /**
     * the actual object instance
     */
    public Object value;
    
    /**
     * Flag passed to the store when painting
     */
    private boolean dirty = false;

    /**
     * Instantiates a new node for the object given by Store.load(key).
     * @param theObject the key of the object in the Store
     */
    public ObjectNode(Object theObject) {
    	this.key = theObject;
    	setVisible(false);
    	value = Display2.getInstance().store.load(key);
    }
    
    /**
     * Adds this node to its container
     */
    public final void attach() {
    	getContainer().add(this);
    }
    
    /**
     * Removes this node from its container
     */
    public final void detach() {
    	getContainer().remove(this);
    }
    
    /**
     * Lets the store paint this node when it is visible
     * @param g the graphics to paint to
     */
    public final void paint(Graphics2 g) {
        if(!visible) {
            return;
        }
    	Display2.getInstance().store.paint(this, dirty, value);
    }
    
    /**
     * Ignored impl. of draw background for the node.
     * @param g ignored
     */
    public final void paintBackground(Graphics2 g){
    }
    
    /**
     * Ignored impl. of draw foreground for the node.
     * @param g - ignored.
     */
    public final void paintBorder(Graphics2 g){
    }
    
    /**
     * Overrides Item.getBounds to get bounds from Store.
     */
    public final Dimension getBounds() {
    	Store sto = Display2.getInstance().store;
    	return new Dimension(sto.getWidth(value), sto.getHeight(value));
    }
    
    /**
     * Sets the active state and passes it on to the store
     * @param b the new active state
     */
    public final void setActive(boolean b) {
    	super.setActive(b);
    	// Explicity notify the store
    	if(value != null){
    		Display2.getInstance().store.setActive(value, b);
    	}
    }
    
    /**
     * Saves this object in the store
     * @see Store 
     */
    public final void save() {
    	Display2.getInstance().store.save(key, value);
    }
    
    /**
     * Removes this object from the store
     * @see Store
     */
    public final void remove() {
    	Display2.getInstance().store.remove(key);
    }
}
