/*
 * Looks up a component for one fragment position by reflection and attaches it to a cached root
 * node together with the host's adapter.
 */
package com.apptimize;

class FragmentLayoutTask extends Task {
    final FragmentHost outer;
    final Object fragment;
    final int position;
    final CachedValue rootNode;
    FragmentLayoutTask(FragmentHost outer, Object fragment, int position, CachedValue rootNode) {
    	super();
    	this.outer = outer;
    	this.fragment = fragment;
    	this.position = position;
    	this.rootNode = rootNode;
    }
    @Override public void run() {
        // The method name in TARGET_NAME is looked up on the fragment's runtime class, and the
        // call gets a null argument and the boxed position; the result is passed straight to
        // attach.
        Component methodComponent = ReflectionInvoker.invoke(TARGET_NAME, fragment.getClass(), null, Integer.valueOf(position));
        rootNode.attach(methodComponent, outer.host.adapter);
    }
    
    /**
     * Assigned once, interned, by the static initializer below, so every instance shares the same
     * string.
     */
    private static final String TARGET_NAME; 

    // Decodes the obfuscated name string.
    static
    {
        char[] charList = "".toCharArray();
        for (int index=0; index<charList.length; index++) {
            char item = charList[index];
            int mod;
            switch(index%5) {case 0:mod=9;break;case 1:mod=52;break;case 2:mod=40;break;case 3:mod=109;break;default:mod=108;}
            charList[index]= (char)(item ^ mod);
        }
        TARGET_NAME = new String(charList).intern();
    }
}
