package ru.lorveto.weatherwidget;

// виджет 4x2: ведет себя как widget, который рисует все размеры
public class widget_2 extends widget {
}
