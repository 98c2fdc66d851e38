package com.yyz.hover;

/**
 * Stand-in for the Hover image library's load policy. ONLY_NET fetches from the source and
 * neither reads nor fills the caches. CACHE_OR_NET and ALL take the memory cache, then the disk
 * cache, then the source, and fill both caches; the stand-in treats those two alike.
 */
public enum HoverLoadPolicy {
    ALL,
    CACHE_OR_NET,
    ONLY_NET
}
