package br.com.telbetix.leitor_manga.comic.viewer;

/**
 * Has no members, so it adds no configuration of its own.
 */
public class GlideConfiguration {
}
