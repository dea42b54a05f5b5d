// Stand-in of the outside library com.dallavan.core: ad manager with no ads (nothing calls into it).
package com.dallavan.core;

public class AdManager {
}
