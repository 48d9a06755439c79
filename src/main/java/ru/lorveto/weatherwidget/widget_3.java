package ru.lorveto.weatherwidget;

// виджет 2x1: ведет себя как widget, который рисует все размеры
public class widget_3 extends widget {
}
