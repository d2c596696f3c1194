package com.apptimize;

/** Obfuscation flag: stays 0. */
class LoopControl {
    static int mode;
}
