package com.seltatro.snake.module.share.sina;

public class SinaShareUtil {}
