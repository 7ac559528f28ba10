/* happy.js: form validation for Zepto or jQuery pages, $(form).isHappy({fields: {selector:
   {required, test(value, arg), arg, message}}, submitButton, happy(), unHappy()}).
   No registry serves this script: this is its plainest working form. */
(function ($) {
    $.fn.isHappy = function (config) {
        var fields = config.fields || {};
        function check(selector) {
            var opts = fields[selector], el = $(selector), val = $.trim(el.val() || '');
            var ok = val ? !opts.test || opts.test(val, opts.arg) : !opts.required;
            el.toggleClass('unhappy', !ok);
            el.next('.unhappyMessage').remove();
            if (!ok) el.after('<span class="unhappyMessage">' + (opts.message || '') + '</span>');
            return ok;
        }
        Object.keys(fields).forEach(function (s) {
            $(s).on('blur', function () { check(s); });
        });
        $(config.submitButton || this).on(config.submitButton ? 'click' : 'submit', function (e) {
            var happy = Object.keys(fields).filter(function (s) { return !check(s); }).length === 0;
            var done = happy ? config.happy : config.unHappy;
            if (done) done();
            if (!happy) e.preventDefault();
        });
        return this;
    };
})(window.Zepto || window.jQuery);
