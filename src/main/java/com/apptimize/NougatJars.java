package com.apptimize;

/** Stand-in: no native hook jars (see DefaultJars). */
class NougatJars extends DefaultJars {
}
